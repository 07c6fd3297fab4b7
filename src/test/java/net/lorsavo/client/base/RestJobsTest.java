/*
 * Tests the REST-backed jobs after Standin.startOnce() has run. It covers the domain and IPTV
 * lists built by Environment, the AdministratorWorker that delivers six data sets, and the workers
 * for program versions and user registration. An unreachable host shows the two failure modes: the
 * domain list throws, the sender list comes back empty. A wrong password does not stop the
 * worker's events. Instead, the getter of a set that needs credentials throws ExecutionException,
 * while the other sets still hold data.
 */
package net.lorsavo.client.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.lorsavo.client.environment.DomainlistException;
import net.lorsavo.client.environment.Environment;
import net.lorsavo.share.Constants;
import net.lorsavo.standin.Standin;
import net.lorsavo.transfer.TransferBenutzerkonto;
import net.lorsavo.transfer.TransferRoomfilter;
import net.lorsavo.transfer.TransferUser;
import net.lorsavo.window.manager.Control;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The REST jobs against the stand-in's stubs/data.json (administrator admin001, password geheim).
 */
class RestJobsTest {

	/**
	 * A host under the reserved .example top-level domain, which does not resolve, so every
	 * request to it fails.
	 */
	private static final String UNKNOWN_HOST = "https://unknown.example/restful/jaxrs/domains";

	/**
	 * Runs once, before any test of the class.
	 */
	@BeforeAll
	static void startStandin() throws Exception {
		Standin.startOnce();
	}

	@Test
	void domainlistAndIptvSenders() throws Exception {
		final Environment environment = Environment.getInstance();
		// Compared as lists, so the order of the returned entries matters as well as their values.
		assertEquals(List.of("chat.example", "messenger.example"), environment.createDomainlist(Environment.DOMAIN));
		assertEquals(List.of("Das Erste", "ZDF", "arte", "tagesschau24"), environment.createIptvlist(Constants.IPTV));
	}

	@Test
	void noServerIsDomainlistExceptionAndEmptySenderlist() {
		final Environment environment = Environment.getInstance();
		assertThrows(DomainlistException.class, () -> environment.createDomainlist(UNKNOWN_HOST));
		// Unlike the domain list, the sender list turns a failure into an empty list.
		assertTrue(environment.createIptvlist(UNKNOWN_HOST).isEmpty());
	}

	/**
	 * Starts an AdministratorWorker with the given password and blocks until one SUCCESS event per
	 * data set has arrived. It then returns the worker so the caller can read the sets through its
	 * getters.
	 */
	private static AdministratorWorker runAdministratorWorker(String password) throws Exception {
		final AdministratorWorker worker = new AdministratorWorker("admin001", password);
		final Set<Object> events = ConcurrentHashMap.newKeySet();
		final CountDownLatch latch = new CountDownLatch(6);
		worker.addPropertyChangeListener(event -> {
			// Set.add returns false for a Control already seen, so a repeated event for the same
			// set never counts twice. The latch reaches zero only after six different values.
			if (AdministratorWorker.SUCCESS.equals(event.getPropertyName()) && events.add(event.getNewValue())) {
				latch.countDown();
			}
		});
		worker.execute();
		// Fails the test if the six sets have not all been reported within 30 seconds.
		assertTrue(latch.await(30, TimeUnit.SECONDS));
		// Set equality also rules out any extra value, for example NULL.
		assertEquals(Set.of(Control.ACCOUNTS, Control.DOMAIN, Control.NICKNAMES, Control.PROGRAMMVERSIONEN,
				Control.ROOMFILTER, Control.USER_REGISTRATION), events);
		return worker;
	}

	@Test
	void administratorWorkerReadsAllSixSets() throws Exception {
		final AdministratorWorker worker = runAdministratorWorker("geheim");
		final List<TransferBenutzerkonto> accounts = worker.getAccounts();
		assertEquals(List.of("user0001", "user0002", "user0003"),
				accounts.stream().map(TransferBenutzerkonto::getUserid).collect(Collectors.toList()));
		assertEquals("ben@chat.example", accounts.get(1).getEmail());
		// Compared as an Instant, so the zone the deserializer picks does not affect the result.
		assertEquals(Instant.ofEpochMilli(1769904000000L), accounts.get(1).getCreated().toInstant());
		assertEquals("chat.example", worker.getDomain().getDomain());
		assertEquals(List.of("Anna", "Ben", "Cem"), worker.getNicknames());
		assertEquals(List.of("250101-PRE1", "251001-PRE3"), worker.getProgrammversionen());
		assertEquals(List.of("spam", "casino"),
				worker.getRoomfilter().stream().map(TransferRoomfilter::getFilter).collect(Collectors.toList()));
		assertEquals(List.of("Anna", "Ben", "Cem"),
				worker.getUserRegistration().stream().map(TransferUser::getNickname).collect(Collectors.toList()));
	}

	@Test
	void administratorWorkerWithWrongPassword() throws Exception {
		final AdministratorWorker worker = runAdministratorWorker("falsch");
		// The helper has already seen SUCCESS for ACCOUNTS, so the failed login shows up only when
		// the set is read.
		assertThrows(ExecutionException.class, worker::getAccounts);
		// the requests without credentials still answer
		assertEquals(List.of("Anna", "Ben", "Cem"), worker.getNicknames());
	}

	@Test
	void programmversionenWorker() throws Exception {
		final ReadProgrammversionenWorker worker = new ReadProgrammversionenWorker("chat.example");
		worker.execute();
		assertEquals(List.of("250101-PRE1", "251001-PRE3"), worker.get(30, TimeUnit.SECONDS));

		// Without a domain the worker finishes with an empty list instead of failing.
		final ReadProgrammversionenWorker withoutDomain = new ReadProgrammversionenWorker(null);
		withoutDomain.execute();
		assertTrue(withoutDomain.get(30, TimeUnit.SECONDS).isEmpty());
	}

	@Test
	void userRegistrationWorker() throws Exception {
		final ReadUserRegistrationWorker worker = new ReadUserRegistrationWorker("admin001", "geheim");
		worker.execute();
		final List<TransferUser> users = worker.get(30, TimeUnit.SECONDS);
		assertEquals(List.of("user0001", "user0002", "user0003"),
				users.stream().map(TransferUser::getUserid).collect(Collectors.toList()));

		final ReadUserRegistrationWorker wrongPassword = new ReadUserRegistrationWorker("admin001", "falsch");
		wrongPassword.execute();
		// The failed request surfaces from get, wrapped in an ExecutionException.
		assertThrows(ExecutionException.class, () -> wrongPassword.get(30, TimeUnit.SECONDS));
	}
}
