/*
 * Collects process-wide paths and setup helpers for the client behind one eagerly created
 * singleton. The constructor takes the working directory from user.home and puts the snapshot
 * directory beneath it, but the etc directory must be supplied through setEtcdir before any method
 * that resolves files under it. Setup methods create directories, write a default config.xml built
 * from schema objects and the default locale, and copy bundled classpath resources to disk. Two
 * methods fetch JSON string lists over HTTP with a 2000 ms connect timeout and parse them with
 * Gson. Download, upload and script files resolve against the process's current directory rather
 * than workdir.
 */
package net.lorsavo.client.environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.xml.bind.JAXBException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.lorsavo.client.config.schema.Config;
import net.lorsavo.client.config.schema.Dvd;
import net.lorsavo.client.config.schema.FileTransferService;
import net.lorsavo.client.config.schema.ISO6391;
import net.lorsavo.client.config.schema.Iptv;
import net.lorsavo.client.config.schema.Land;
import net.lorsavo.client.config.schema.Login;
import net.lorsavo.client.config.schema.Mediaplayer;
import net.lorsavo.client.config.schema.Sorte;
import net.lorsavo.client.config.schema.Sprache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.xml.sax.SAXException;

/**
 * In der Environment-Klasse werden global benötigte Informationen gesammelt.
 * 
 */
public class Environment {

	public static final String URL = "https://app.example/restful/jaxrs/";
	public static final String FTS_URL = "https://app.example/restful/jaxrs/remoteip";
	public static final String DOMAIN = "https://app.example/restful/jaxrs/domains";
	/**
	 * Used both as the classpath resource name in the schema package and as the file name written
	 * into etcdir by unpackConfigschema.
	 */
	public static final String CONFIG_SCHEMA = "config.xsd";
	
	public static final boolean PRODUCTION_MODE = true;	// für Entwicklung oder Produktion (false/true)

	public static final String DEFAULT_WALLPAPER = "default.png";

	/**
	 * Resolved against etcdir by existsConfigxml, getConfigfile and createDefaultConfigfile.
	 */
	public static final String CONFIGFILE = "config.xml";
	// Singelton -------------------------------------------------------
	private static Environment instance = new Environment();

	/**
	 * The instance is created at class load, so every caller gets the same object and shares its
	 * mutable directory fields.
	 */
	public static synchronized Environment getInstance() {
		return instance;
	}
	
	private final Logger log = LogManager.getLogger(Environment.class);

	// Ordnerstrukturen der Anwendung ------------
	private Path workdir;
	/**
	 * Stays null until setEtcdir is called; getEtcdir dereferences it, so it must be set before
	 * any method that reads the etc directory.
	 */
	private Path etcdir;
	/**
	 * Shared builder with HTML escaping disabled; each JSON call creates its own Gson from it.
	 */
	private GsonBuilder gsonbuilder;
	/**
	 * Defaults to the workdir plus "snapshot", for example /home/u/snapshot when user.home is
	 * /home/u; createSnapshotdir(Path) replaces it.
	 */
	private Path snapshotdir;
	
	private Environment() {
		setWorkdir(Paths.get(System.getProperty("user.home")));
		snapshotdir = Paths.get(getWorkdir().toAbsolutePath().toString(), "snapshot");
		gsonbuilder = new GsonBuilder().disableHtmlEscaping();
	}

	public boolean createConfigfile() throws EnvironmentException, SAXException, JAXBException, IOException {
		if (log.isDebugEnabled())
			log.debug("Lorsavo wurde nicht mit Webstarter gestartet");
		// This etc directory is derived from workdir and is independent of the etcdir field that
		// createDefaultConfigfile writes into.
		Path etc = Paths.get(getWorkdir().toAbsolutePath().toString(), "etc");
		try {
			Files.createDirectory(etc);
		} catch (final FileAlreadyExistsException e) {
			// Verzeichnis vorhanden
		} catch (final IOException e) {
			log.error("Das Verzeichnis ["+etc.toAbsolutePath().toString() + "] konnte nicht angelegt werden");
			throw new EnvironmentException(etc.toAbsolutePath().toString() + "/config.xml konnte nicht angelgt werden");
		}
		
		// The result of createDefaultConfigfile is ignored, so this method returns true even when
		// config.xml already existed.
		createDefaultConfigfile();
		return true;
	}
	@SuppressWarnings("exports")
	public boolean createDefaultConfigfile() throws SAXException, JAXBException, IOException {
		// Returning early keeps an existing config.xml from being overwritten; a directory with
		// that name does not count as existing.
		if (existsConfigxml()) {
			return false;
		}
		Path file = Paths.get(getEtcdir(), CONFIGFILE);
		Configfile configfile = new Configfile(file);
		
		Config root = new Config();
		root.setVersion("260206-PRE5");
		
		Login login = new Login();
		login.setEmail("");
		login.setPassword("");
		root.setLogin(login);
		
		FileTransferService fts = new FileTransferService();
		root.setFileTransferService(fts); 
		
		Mediaplayer mediaplayer = new Mediaplayer();
		mediaplayer.setWindowToBackground(true);
		root.setMediaplayer(mediaplayer);
		
		// Sprache setzen...
		Locale locale = Locale.getDefault();
		String iso639 = locale.getLanguage();
		// EN stays in place when fromValue rejects the locale's language code with
		// IllegalArgumentException.
		ISO6391 language = ISO6391.EN;
		root.setEis(Sorte.MOKKA);
		try {
			language = ISO6391.fromValue(iso639);
		} catch (IllegalArgumentException e) {
			// Die Standardsprache ist Englisch
		}
		root.setLanguage(language);
		
		Dvd dvd = new Dvd();
		Land land = new Land();
		land.setIsoCode6391(language);
		// Maps the chosen language to the DVD region value; a language without a case leaves the
		// Land value unset.
		switch (language) {
			case DE:
				land.setValue(Sprache.GERMAN);
				root.setEis(Sorte.MOKKA);				
				break;
			case EN:
				land.setValue(Sprache.ENGLISH);
				root.setEis(Sorte.MOKKA);				
				break;
			case ES:
				land.setValue(Sprache.SPANISH);
				root.setEis(Sorte.MOKKA);				
				break;
			case FR:
				land.setValue(Sprache.FRENCH);
				break;
			case IT:
				land.setValue(Sprache.ITALIAN);
				break;
			case PT:
				land.setValue(Sprache.PORTUGUESE);
				break;
			case RU:
				land.setValue(Sprache.RUSSIAN);
				break;
			case TR:
				land.setValue(Sprache.TURKEY);
				break;
			default:
				break;
		}
		dvd.setLand(land);
		root.setDvd(dvd);
		root.setIptv(createIptv());
		// The file is written only after every section is attached to the root.
		configfile.write(root);
		log.info("config.xml angelegt!");
		return true;
	}

	public List<String> createDomainlist(String url) throws DomainlistException {
		ArrayList<String> domains = new ArrayList<String>();
		final ClientConfig config = new ClientConfig();
		// Connect timeout in milliseconds; it is the only timeout configured on this client.
		config.property(ClientProperties.CONNECT_TIMEOUT, 2000);
		
		// Try-with-resources closes the Client on both success and failure.
		try (Client client = ClientBuilder.newClient(config)) {
			Gson gson =  gsonbuilder.create();
			WebTarget target = client.target(url);
			String result = target.request(MediaType.APPLICATION_JSON_TYPE).get(String.class);
			
			Type typeOfT = new TypeToken<ArrayList<String>>() {}.getType();
			List<String> jsonList = gson.fromJson(result, typeOfT);
			// Copies the parsed entries into the ArrayList; for example, a body of
			// ["alpha","beta"] yields a two-element list.
			for (String tmp : jsonList) {
				domains.add(tmp);
			}
		} catch (ProcessingException e) {
			// Only ProcessingException is translated, and its cause is attached rather than the
			// exception itself; HTTP error statuses raise WebApplicationException, which passes
			// through unchanged.
			throw new DomainlistException("Die Domainliste konnte nicht abgerufen werden." , e.getCause() );
		}
		return domains;
	}
	
	/**
	 * The path is relative, so the directory lands in the current working directory; an existing
	 * directory is left alone and creation failures are only logged.
	 */
	public void createDownloadDir() {
		if (!Files.isDirectory(getDownloadDir())) {
			try {
				Files.createDirectory(getDownloadDir());
				log.info(getDownloadDir()+" ---> ok!");
			} catch (final IOException e) {
				log.error(e.getMessage(), e.getCause());
			}
		}
	}

	@SuppressWarnings("exports")
	public Iptv createIptv() {
		Iptv iptv = new Iptv();
		// Default volume for the IPTV section of a new config.
		iptv.setIptvvolume(68); 
		return iptv;
	}
	
	public List<String> createIptvlist(String url) {
		List<String> sender = new ArrayList<String>();
		final ClientConfig config = new ClientConfig();
		config.property(ClientProperties.CONNECT_TIMEOUT, 2000);
		
		try (Client client = ClientBuilder.newClient(config)) {  	

			WebTarget webtarget = client.target(url);
			String result = webtarget.request("application/json").get(String.class);
			Type typeOfT = new TypeToken<ArrayList<String>>() {}.getType();
			Gson gson =  gsonbuilder.create();
			sender = gson.fromJson(result, typeOfT);
		} catch (ProcessingException e) {
			// After this warning the initial empty list is returned, so callers cannot tell a
			// failed request from an empty server list.
			log.warn(e.getMessage());
		}
		return sender;
	}
	
	/**
	 * Creates the current snapshotdir, which is the workdir plus "snapshot" unless it was replaced
	 * earlier.
	 */
	public void createSnapshotdir() throws EnvironmentException {
		this.createSnapshotdir(getSnapshotdir());
	}
	
	public void createSnapshotdir(Path snapshotdir) throws EnvironmentException {
		// The field is updated before creation, so it keeps the new path even if creation then
		// fails.
		setSnapshotdir(snapshotdir);
		
		try {
			// createDirectories also builds missing parents and succeeds when the directory
			// already exists.
			Files.createDirectories(getSnapshotdir());
			log.info(getSnapshotdir().toAbsolutePath().toString() + " ---> ok!");
		} catch (final IOException e) {
			log.error(e.getMessage(), e.getCause());
			throw new EnvironmentException("snapshotdir konnte nicht angelgt werden.");
		}				
	}
	
	/**
	 * Same pattern as createDownloadDir, applied to the relative upload directory.
	 */
	public void createUploadDir() {
		if (!Files.isDirectory(getUploadDir())) {
			try {
				Files.createDirectory(getUploadDir());
				log.info(getUploadDir()+" ---> ok!");
			} catch (final IOException e) {
				log.error(e.getMessage(), e.getCause());
			}
		}
	}

	/**
	 * Requires etcdir to be set; only a regular file counts as present.
	 */
	public boolean existsConfigxml() {
		Path file = Paths.get(getEtcdir(), CONFIGFILE);
		return Files.isRegularFile(file);
	}
	
	public Path getConfigfile() {
		Path file = Paths.get(getEtcdir(), CONFIGFILE);
		return file;
	}
	
	public Path getDownloadDir() {
		return Paths.get("download");
	}
	
	/**
	 * Returns an absolute string, so a relative etcdir is resolved against the current working
	 * directory.
	 */
	public String getEtcdir() {
		return etcdir.toAbsolutePath().toString();
	}
	
	/**
	 * The lib directory sits under workdir, not under the current working directory.
	 */
	public String getLibdir() {
		Path lib = Paths.get(getWorkdir().toAbsolutePath().toString(), "lib");
		return lib.toAbsolutePath().toString();
	}

	public Path getSnapshotdir() {
		return snapshotdir;
	}

	public Path getUploadDir() {
		return Paths.get("upload");
	}
	
	public Path getWallpaperdir() {
		return Paths.get(getWorkdir().toAbsolutePath().toString(), "wallpaper");
	}
	
	public String getWebsocketUrl(String domainname) {
		StringBuilder urlbuffer = new StringBuilder();
		urlbuffer.append("wss://"); 
		urlbuffer.append(domainname);
		urlbuffer.append("/javacommserver/portal");
		return urlbuffer.toString();
	}
	
	/**
	 * Comes from user.home unless setWorkdir replaced it; relative values are made absolute on
	 * each call.
	 */
	public Path getWorkdir() {
		return workdir.toAbsolutePath();
	}

	public boolean isLinux() {
		// Case-sensitive substring checks on os.name, so only "Linux" or "LINUX" match.
		return System.getProperty("os.name").contains("Linux") || System.getProperty("os.name").contains("LINUX");
	}

	public boolean isMac() {
		return System.getProperty("os.name").contains("Mac");
	}

	public boolean isWindows() {
		return System.getProperty("os.name").contains("Windows");
	}

	public void setEtcdir(Path etcdir) {
		this.etcdir = etcdir;
	}

	public void setSnapshotdir(Path snapshotdir) {
		this.snapshotdir = snapshotdir;
	}
	
	public void setWorkdir(Path workdir) {
		this.workdir = workdir;
	}
	
	/**
	 * Kopiert je nach Betriebssystem ein Skript in das Arbeitsverzeichnis.
	 * Das Skript dient dem Start des Portals.
	 * 
	 * @return Path
	 * @throws IOException wenn das Skript nicht kopiert werden konnte
	 */
	public Path unpackAutostart() throws IOException {
		// The empty path becomes the absolute current working directory.
		Path destination =  Paths.get("");
		String script;
		if (isWindows()) {
			script = "autostart.cmd";
		} else if (isLinux()) {
			script = "autostart.sh";
		} else {
			// As in unpackUpdate, there is no script for any other OS (for example macOS).
			return destination.toAbsolutePath();
		}
		// A relative file name, so the script is written into the current working directory and
		// replaces any existing file.
		destination =  Paths.get(script);		
		log.info(destination.toAbsolutePath().toString());
		
		try (	InputStream instream = this.getClass().getResourceAsStream("/net/lorsavo/client/resource/" + script);
				FileOutputStream out = new FileOutputStream(destination.toFile())) {
			// The whole script is read into memory before writing.
			byte[] all = instream.readAllBytes();
			out.write(all);
		}
		if (isLinux()) {	// Schreibe die Rechte rwxr-xr-x, wenn es sich um ein Linux BS handelt
			Set<PosixFilePermission> filePermission = PosixFilePermissions
							.fromString("rwxr-xr-x");
			Files.setPosixFilePermissions(destination, filePermission);
		}
		return destination.toAbsolutePath();
	}
	
	/**
	 * Same flow as unpackAutostart, using the autostartme script pair and the same fallback for
	 * other systems.
	 */
	public Path unpackAutostartme() throws IOException {
		Path destination =  Paths.get("");
		String script;
		if (isWindows()) {
			script = "autostartme.cmd";
		} else if (isLinux()) {
			script = "autostartme.sh";
		} else {
			return destination.toAbsolutePath();
		}
		destination =  Paths.get(script);		
		log.info(destination.toAbsolutePath().toString());
		
		try (	InputStream instream = this.getClass().getResourceAsStream("/net/lorsavo/client/resource/" + script);
				FileOutputStream out = new FileOutputStream(destination.toFile())) {
			byte[] all = instream.readAllBytes();
			out.write(all);
		}
		if (isLinux()) {	// Schreibe die Rechte rwxr-xr-x, wenn es sich um ein Linux BS handelt
			Set<PosixFilePermission> filePermission = PosixFilePermissions
							.fromString("rwxr-xr-x");
			Files.setPosixFilePermissions(destination, filePermission);
		}
		return destination.toAbsolutePath();
	}
	
	/**
	 * Kopiert das Konfigurationsschema als config.xsd in das Verzeichnis "etc".
	 * 
	 * @return boolean
	 */
	public boolean unpackConfigschema() {
		// Becomes true only after the whole resource has been copied; any IOException is swallowed
		// and leaves it false.
		boolean done = false;
		
		// Copies in 4096-byte chunks through 65535-byte buffers on both sides.
		byte[] buffer = new byte[4096];
		BufferedInputStream inBuffer = null;
		BufferedOutputStream outbuffer = null;
		try {
			File file = new File(getEtcdir(), CONFIG_SCHEMA);
			FileOutputStream outfile = new FileOutputStream(file);
			outbuffer = new BufferedOutputStream(outfile, 65535);

			final Class<? extends Environment> resource = this.getClass();
			inBuffer = new BufferedInputStream(resource.getResourceAsStream("/net/lorsavo/client/config/schema/" + CONFIG_SCHEMA), 65535);

			int count;
			while ((count = inBuffer.read(buffer)) != -1) {
				outbuffer.write(buffer, 0, count);
			}
			done = true;
		} catch (final IOException e) {
		} finally {
			// The input is closed first, then the output is flushed and closed, each step in its
			// own try so a failure in one does not skip the next.
			try {
				if (inBuffer != null) {
					inBuffer.close();
				}
			} catch (final IOException e) {
			}
			try {
				if (outbuffer != null) {
					outbuffer.flush();
				}
			} catch (final IOException e) {
			}
			try {
				if (outbuffer != null) {
					outbuffer.close();
				}
			} catch (final IOException e) {
			}
		}
		return done;
	}
	
	/**
	 * Kopiert den Mauszeiger in das Verzeichnis etc.
	 */
	public Path unpackMousecursor() {
		// The target name is the last element of the resource path, so the cursor image keeps its
		// resource file name inside etcdir.
		Path output = Paths.get(getEtcdir(), Paths.get("/net/lorsavo/client/resource/duke_maus_32x32.png").getFileName().toString());
		
		try (InputStream resourceAsStream = getClass().getResourceAsStream("/net/lorsavo/client/resource/duke_maus_32x32.png");
				OutputStream outputStream = Files.newOutputStream(output)) {
			byte[] read = resourceAsStream.readAllBytes();
			outputStream.write(read);
		} catch (final IOException e) {
			log.error(e.getMessage(), e);
		}

		// The path is returned even when the copy failed and was only logged.
		return output.toAbsolutePath();
	}
	

	/**
	 * Kopiert je nach Betriebssystem ein Skript in das Arbeitsverzeichnis.
	 * Das Skript dient dem Aktualisieren des Client-Portals.
	 * 
	 * @return Path
	 * @throws IOException wenn das Skript nicht kopiert werden konnte
	 */
	public Path unpackUpdate() throws IOException {
		// On systems that are neither Windows nor Linux, nothing is written and the absolute
		// current directory is returned.
		Path destination =  Paths.get("");
		
		if (isWindows()) {
			destination =  Paths.get("update.cmd");
			log.info(destination.toAbsolutePath().toString());
			try (	InputStream instream = this.getClass().getResourceAsStream("/net/lorsavo/client/resource/update.cmd");
					FileOutputStream out = new FileOutputStream(destination.toFile())) {
				byte[] all = instream.readAllBytes();
				out.write(all);
			}
		} else if (isLinux()) {
			// Unlike the autostart scripts, no POSIX permissions are set on this file.
			destination = Paths.get("update.sh");
			log.info(destination.toAbsolutePath().toString());
			try (InputStream instream = this.getClass().getResourceAsStream("/net/lorsavo/client/resource/update.sh");
					FileOutputStream out = new FileOutputStream(destination.toFile())
					) {
				byte[] all = instream.readAllBytes();
				out.write(all);
			}
		}
		return destination.toAbsolutePath();
	}

	/**
	 * Installiert das Wallpaper (Hintergrundbild) im Verzeichnis wallpaper.
	 */
	public void unpackWallpaper() {
		Path wallpaperDir = getWallpaperdir();
		// A missing directory is created together with its parents; if that fails, the method
		// returns without copying.
		if (!Files.isDirectory(wallpaperDir)) {
			try {
				Files.createDirectories(wallpaperDir);
			} catch (IOException e) {
				log.error("Das Verzeichnis <" + e.getMessage() + "> konnte nicht erstellt werden.");
				return;
			}
		}
		byte[] buffer = new byte[4096];
		BufferedInputStream inBuffer = null;
		BufferedOutputStream outbuffer = null;
		try {
			// The bundled image is stored under the DEFAULT_WALLPAPER name rather than its
			// resource name.
			Path file = Paths.get(wallpaperDir.toAbsolutePath().toString(), DEFAULT_WALLPAPER);
			outbuffer = new BufferedOutputStream(Files.newOutputStream(file), 65535);

			final Class<? extends Environment> resource = getClass();
			inBuffer = new BufferedInputStream(resource.getResourceAsStream("/net/lorsavo/client/resource/Star_7_and_Duke_369x600.png"), 65535);

			int count;
			while ((count = inBuffer.read(buffer)) != -1) {
				outbuffer.write(buffer, 0, count);
			}
		} catch (final IOException e) {
			log.error(e.getMessage(), e);
		} finally {
			// Same close order as unpackConfigschema, but here copy failures are logged instead of
			// silently ignored.
			try {
				if (inBuffer != null) {
					inBuffer.close();
				}
			} catch (final IOException e) {
			}
			try {
				if (outbuffer != null) {
					outbuffer.flush();
				}
			} catch (final IOException e) {
			}
			try {
				if (outbuffer != null) {
					outbuffer.close();
				}
			} catch (final IOException e) {
			}
		}
	}
	
}
