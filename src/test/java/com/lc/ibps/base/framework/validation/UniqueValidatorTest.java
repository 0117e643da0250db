/*
 * Checks the unique-value validators from HandlerValidationUtil. A value validated by one
 * validator stays claimed, so other validators with the same first two arguments report it as
 * taken until processAfterInvoke releases the validator that holds it. The cases also cover the
 * skip argument, the default message used when the message function is null, and claims that are
 * kept apart by the second argument.
 */
package com.lc.ibps.base.framework.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.example.ExampleApplication;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The unique-value validators that HandlerValidationUtil builds.
 */
@SpringBootTest(classes = ExampleApplication.class)
class UniqueValidatorTest {

	@Test
	void claimedValueRefusedUntilReleased() {
		IHandlerValidator<UniqueHandlerValidation> first = HandlerValidationUtil.createUniqueHandlerValidator("order", "add", null, value -> value + " is taken");
		IHandlerValidator<UniqueHandlerValidation> second = HandlerValidationUtil.createUniqueHandlerValidator("order", "add", null, value -> value + " is taken");
		IHandlerValidator<UniqueHandlerValidation> inner = HandlerValidationUtil.createUniqueHandlerValidator2("order", "add", null, value -> value + " is taken");
		// Each call builds a new validator, so first and second hold separate claims.
		assertNotSame(first, second);

		assertFalse(first.validate("o1", "o2").hasErrors());
		// second loses o1 to first but still claims o3, which the next assertion depends on.
		assertEquals(List.of("o1 is taken"), second.validate("o1", "o3").getErrors());
		// inner, from createUniqueHandlerValidator2, sees the same claims: o2 held by first and o3
		// held by second.
		assertEquals(List.of("o2 is taken", "o3 is taken"), inner.validate("o2", "o3").getErrors());

		HandlerValidationUtil.processAfterInvoke(first);
		// A null validator is accepted without an exception.
		HandlerValidationUtil.processAfterInvoke(null);
		assertFalse(inner.validate("o1", "o2").hasErrors());
		// Releasing first freed only o1 and o2, so second still holds o3.
		assertEquals(List.of("o3 is taken"), inner.validate("o3").getErrors());
		HandlerValidationUtil.processAfterInvoke(second);
		HandlerValidationUtil.processAfterInvoke(inner);
	}

	@Test
	void skipAndDefaultMessage() {
		IHandlerValidator<UniqueHandlerValidation> claimer = HandlerValidationUtil.createUniqueHandlerValidator2("order", "edit", null, null);
		assertFalse(claimer.validate("x").hasErrors());

		// A non-blank third argument "yes" skips the check and returns the shared NO_ERROR
		// instance, even though claimer holds x.
		assertTrue(HandlerValidationUtil.createUniqueHandlerValidator("order", "edit", "yes", null).validate("x") == HandlerValidationErrors.NO_ERROR);
		// A blank " " does not skip, and with a null message function the default message still
		// names the value.
		List<String> errors = HandlerValidationUtil.createUniqueHandlerValidator("order", "edit", " ", null).validate("x").getErrors();
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).contains("x"));
		// Claims are kept per second argument, so the "edit" claim on x does not block "delete".
		assertFalse(HandlerValidationUtil.createUniqueHandlerValidator2("order", "delete", null, null).validate("x").hasErrors());
		HandlerValidationUtil.processAfterInvoke(claimer);
	}
}
