/*
 * Writes a Config object to its file as indented XML. The marshaller carries the schema named by
 * Environment.CONFIG_SCHEMA, loaded from the classpath, so a config that breaks the schema ends in
 * an exception.
 */
package net.lorsavo.client.environment;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.XMLConstants;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import net.lorsavo.client.config.schema.Config;

import org.xml.sax.SAXException;

/**
 * Schreibt die Konfiguration als config.xml, geprüft gegen das mitgelieferte config.xsd.
 */
public class Configfile {

	private final Path file;

	public Configfile(Path file) {
		this.file = file;
	}

	public void write(Config config) throws SAXException, JAXBException, IOException {
		// The schema is loaded again on each call to write, so nothing is cached between writes.
		Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(Configfile.class.getResource("/net/lorsavo/client/config/schema/" + Environment.CONFIG_SCHEMA));
		Marshaller marshaller = JAXBContext.newInstance(Config.class).createMarshaller();
		marshaller.setSchema(schema);
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		// Files.newOutputStream creates the file or truncates it. The try block closes the stream
		// even when marshal throws.
		try (OutputStream out = Files.newOutputStream(file)) {
			marshaller.marshal(config, out);
		}
	}
}
