/*
 * Tests how Environment prepares a working folder. The generated config.xml must validate against
 * the unpacked config.xsd and unmarshal into Config, taking its language from the default locale,
 * with English as the fallback. The tests also check that an existing config file is kept, that
 * the image and snapshot steps work, that the Linux scripts are written with their permissions,
 * that other systems get an empty path and that a missing folder throws. Tests that change the
 * default locale or os.name put the old value back, because both settings are global to the JVM.
 */
package net.lorsavo.client.environment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.xml.bind.JAXBContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import net.lorsavo.client.config.schema.Config;
import net.lorsavo.client.config.schema.ISO6391;
import net.lorsavo.client.config.schema.Sprache;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvironmentTest {

	/**
	 * Captured when the instance is created. JUnit creates one instance per test by default, so
	 * each test restores the locale it started with.
	 */
	private final Locale locale = Locale.getDefault();
	private final Environment environment = Environment.getInstance();

	@AfterEach
	void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * Validates the written file against the schema file on disk, apart from the check made while
	 * writing, and then unmarshals it for the assertions.
	 */
	private Config prepareAndRead(Path workdir) throws Exception {
		environment.setWorkdir(workdir);
		environment.setEtcdir(workdir.resolve("etc"));
		assertTrue(environment.createConfigfile());
		assertTrue(environment.unpackConfigschema());
		final Path etc = workdir.resolve("etc");
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(etc.resolve("config.xsd").toFile())
				.newValidator().validate(new StreamSource(etc.resolve("config.xml").toFile()));
		return (Config) JAXBContext.newInstance(Config.class).createUnmarshaller().unmarshal(etc.resolve("config.xml").toFile());
	}

	@Test
	void preparesTheWorkdir(@TempDir Path workdir) throws Exception {
		Locale.setDefault(Locale.GERMAN);
		final Config config = prepareAndRead(workdir);
		assertEquals(ISO6391.DE, config.getLanguage());
		assertEquals(Sprache.GERMAN, config.getDvd().getLand().getValue());
		assertEquals(ISO6391.DE, config.getDvd().getLand().getIsoCode6391());
		assertEquals(68, config.getIptv().getIptvvolume());

		final Path configxml = environment.getConfigfile();
		// Appending simulates an edit by the user, so the next steps can show the file is left
		// alone.
		Files.writeString(configxml, "<!-- vom Benutzer geändert -->", java.nio.file.StandardOpenOption.APPEND);
		final byte[] changed = Files.readAllBytes(configxml);
		// createConfigfile still reports true for an existing file, while createDefaultConfigfile
		// returns false. The byte comparison proves nothing was rewritten.
		assertTrue(environment.createConfigfile());
		assertFalse(environment.createDefaultConfigfile());
		assertArrayEquals(changed, Files.readAllBytes(configxml));

		assertEquals(32, ImageIO.read(environment.unpackMousecursor().toFile()).getWidth());
		environment.unpackWallpaper();
		assertEquals(369, ImageIO.read(workdir.resolve("wallpaper").resolve(Environment.DEFAULT_WALLPAPER).toFile()).getWidth());
		environment.createSnapshotdir(workdir.resolve("snapshot"));
		assertTrue(Files.isDirectory(workdir.resolve("snapshot")));

		// The scripts are checked only on Linux.
		if (environment.isLinux()) {
			for (Path script : new Path[] { environment.unpackAutostart(), environment.unpackAutostartme() }) {
				// The owner can read, write and run each script; everyone else can read and run
				// it.
				assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(script)));
				assertTrue(Files.readString(script).startsWith("#!/bin/sh"));
			}
			// update.sh goes to the process's current directory, not to the working folder.
			assertEquals(Paths.get("update.sh").toAbsolutePath(), environment.unpackUpdate());
			assertTrue(Files.readString(Paths.get("update.sh")).contains("portable-linux.zip"));
		}
	}

	@Test
	void otherOsGetsNoScript() throws Exception {
		final String os = System.getProperty("os.name");
		// Any value that is not Linux will do. On such a system both calls return the absolute
		// current directory instead of a script.
		System.setProperty("os.name", "Mac OS X");
		try {
			assertEquals(Paths.get("").toAbsolutePath(), environment.unpackAutostart());
			assertEquals(Paths.get("").toAbsolutePath(), environment.unpackAutostartme());
		} finally {
			// Restored in finally so a failed assertion can't leak the fake system name into other
			// tests.
			System.setProperty("os.name", os);
		}
	}

	@Test
	void unknownLanguageFallsBackToEnglish(@TempDir Path workdir) throws Exception {
		// A language with no entry of its own has to fall back to English.
		Locale.setDefault(Locale.JAPANESE);
		final Config config = prepareAndRead(workdir);
		assertEquals(ISO6391.EN, config.getLanguage());
		assertEquals(Sprache.ENGLISH, config.getDvd().getLand().getValue());
	}

	@Test
	void missingWorkdirIsAnEnvironmentException(@TempDir Path workdir) {
		// The folder is never created, and createConfigfile throws EnvironmentException instead of
		// creating it.
		environment.setWorkdir(workdir.resolve("fehlt"));
		environment.setEtcdir(workdir.resolve("fehlt").resolve("etc"));
		assertThrows(EnvironmentException.class, environment::createConfigfile);
	}
}
