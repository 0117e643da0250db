/*
 * Runs TransactionHelper inside TransactionTemplate transactions on the example's data source.
 * Debug logging for its package is enabled so the printed transaction name can be captured.
 * Transaction data is expected to be recorded only under a non-blank transaction name and to be
 * cleared on demand. Callbacks are expected to need an active transaction and a non-null argument,
 * and to run in commit or rollback order.
 */
package com.lc.ibps.base.framework.tx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.transaction.support.TransactionSynchronization.STATUS_COMMITTED;
import static org.springframework.transaction.support.TransactionSynchronization.STATUS_ROLLED_BACK;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.example.ExampleApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * TransactionHelper inside real Spring transactions on the example's H2 DataSource.
 */
@SpringBootTest(classes = ExampleApplication.class, properties = "logging.level.com.lc.ibps.base.framework.tx=debug")
@ExtendWith(OutputCaptureExtension.class)
class TransactionHelperTest {

	@Autowired
	private PlatformTransactionManager transactionManager;

	private TransactionTemplate template(String name) {
		TransactionTemplate template = new TransactionTemplate(transactionManager);
		// The name matters: transaction data is recorded under it, and a null name means nothing
		// is recorded.
		template.setName(name);
		return template;
	}

	@Test
	void transactionDataInANamedTransaction() {
		template("tx.data").executeWithoutResult(status -> {
			TransactionHelper.addTransactionData("c", "k1");
			// Data is matched by cache name and key together; k2 under c was never added.
			assertTrue(TransactionHelper.isTransactionData("c", "k1"));
			assertFalse(TransactionHelper.isNotTransactionData("c", "k1"));
			assertTrue(TransactionHelper.isNotTransactionData("c", "k2"));
			TransactionHelper.clearTransactionData();
			// clearTransactionData drops everything recorded so far.
			assertFalse(TransactionHelper.isTransactionData("c", "k1"));
		});
	}

	@Test
	void nothingRecordedWithoutATransactionName() {
		// Outside any transaction nothing is recorded.
		TransactionHelper.addTransactionData("c", "k3");
		assertFalse(TransactionHelper.isTransactionData("c", "k3"));
		// The three-argument form takes the name first; a blank name records nothing.
		TransactionHelper.addTransactionData(" ", "c", "k3");
		assertFalse(TransactionHelper.isTransactionData(" ", "c", "k3"));
		// Even inside a real transaction, a null name records nothing.
		template(null).executeWithoutResult(status -> {
			TransactionHelper.addTransactionData("c", "k3");
			assertFalse(TransactionHelper.isTransactionData("c", "k3"));
		});
	}

	@Test
	void callbacksFollowCommitAndRollback(CapturedOutput output) {
		List<String> events = new ArrayList<>();
		TransactionTemplate commit = template("tx.commit");
		// Read-only, so the before-commit callback receives true.
		commit.setReadOnly(true);
		commit.executeWithoutResult(status -> {
			assertTrue(TransactionHelper.inTransactionScope());
			TransactionHelper.doBeforeCommit(readOnly -> events.add("before commit " + readOnly));
			TransactionHelper.doAfterCommit(() -> events.add("after commit"));
			TransactionHelper.doAfterCompletion(completion -> events.add("completion " + completion));
			TransactionHelper.printCurrentTransactionName();
			// Callbacks are only registered here; none runs before the transaction ends.
			assertTrue(events.isEmpty());
		});
		template("tx.rollback").executeWithoutResult(status -> {
			TransactionHelper.doAfterCommit(() -> events.add("after rollback"));
			TransactionHelper.doAfterCompletion(completion -> events.add("completion " + completion));
			// Forces rollback: the after-commit action never runs, but completion still runs with
			// the rolled-back status.
			status.setRollbackOnly();
		});
		// Expected order: before commit with true, after commit, completion with STATUS_COMMITTED,
		// then only the rollback's completion; "after rollback" is absent.
		assertEquals(List.of("before commit true", "after commit", "completion " + STATUS_COMMITTED, "completion " + STATUS_ROLLED_BACK), events);
		// The name is logged at debug level, hence the logging property on the class.
		assertTrue(output.getOut().contains("Current transaction name is tx.commit."));
	}

	@Test
	void callbacksRefusedOutsideATransactionOrWithoutAnAction() {
		// The test thread has no transaction, so each registration fails with the out-of-scope
		// code.
		assertFalse(TransactionHelper.inTransactionScope());
		StateEnum outside = StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE;
		assertCode(outside, () -> TransactionHelper.doAfterCommit(() -> { }));
		assertCode(outside, () -> TransactionHelper.doAfterCompletion(completion -> { }));
		assertCode(outside, () -> TransactionHelper.doBeforeCommit(readOnly -> { }));
		// These calls are also outside a transaction yet report the null-argument code, so the
		// argument is checked before the scope; doAfterCommit uses the action code, the other two
		// the consumer code.
		assertCode(StateEnum.ERROR_PARAMETER_ACTION_REQUIRED, () -> TransactionHelper.doAfterCommit(null));
		assertCode(StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED, () -> TransactionHelper.doAfterCompletion(null));
		assertCode(StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED, () -> TransactionHelper.doBeforeCommit(null));
	}

	/**
	 * Compares codes, not messages, so message texts may change without breaking the test.
	 */
	private static void assertCode(StateEnum state, Executable executable) {
		assertEquals(state.getCode(), assertThrows(BaseException.class, executable).getCode());
	}
}
