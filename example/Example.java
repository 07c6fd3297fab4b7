/*
 * One short example of the library, used as the portal's window uses it, against the stand-in of
 * the portal's servers in stubs/ (administrator admin001/geheim from stubs/data.json). Run it from
 * the project's root as the README says; its argument is the working folder it prepares.
 */
import java.awt.Robot;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.lorsavo.client.base.AdministratorWorker;
import net.lorsavo.client.environment.Environment;
import net.lorsavo.client.screencaster.Screencaster;
import net.lorsavo.client.websocket.WebsocketClient;
import net.lorsavo.client.websocket.WebsocketEvent;
import net.lorsavo.client.websocket.WebsocketListener;
import net.lorsavo.protocol.Command;
import net.lorsavo.protocol.HEADER;
import net.lorsavo.protocol.NEWMOUSEPOINTER;
import net.lorsavo.share.Constants;
import net.lorsavo.transfer.TransferBenutzerkonto;
import net.lorsavo.transfer.TransferRoomfilter;
import net.lorsavo.transfer.TransferUser;
import net.lorsavo.window.manager.Control;

public class Example {

	public static void main(String[] args) throws Exception {
		// args[0] must be given; createDirectories also accepts an existing folder, and the
		// absolute path keeps later resolves independent of the current folder.
		final Path workdir = Files.createDirectories(Paths.get(args[0]).toAbsolutePath());
		final Environment environment = Environment.getInstance();
		// Working and etc folder must be set before any create or unpack call below, since those
		// write beneath them.
		environment.setWorkdir(workdir);
		environment.setEtcdir(workdir.resolve("etc"));
		environment.createConfigfile();
		environment.unpackConfigschema();
		environment.unpackMousecursor();
		environment.unpackWallpaper();
		environment.createSnapshotdir(workdir.resolve("snapshot"));
		System.out.println("config.xml:\n" + Files.readString(environment.getConfigfile()));

		// Throws DomainlistException when no server answers; the first entry is used for the
		// websocket below.
		final List<String> domains = environment.createDomainlist(Environment.DOMAIN);
		System.out.println("Domains: " + domains);
		System.out.println("IPTV-Sender: " + environment.createIptvlist(Constants.IPTV));

		final AdministratorWorker worker = new AdministratorWorker("admin001", "geheim");
		// Six is one count per data set in Control besides NULL; every SUCCESS event counts, even
		// one whose data could not be read.
		final CountDownLatch administratorData = new CountDownLatch(6);
		worker.addPropertyChangeListener(event -> {
			if (!AdministratorWorker.SUCCESS.equals(event.getPropertyName())) {
				return;
			}
			try {
				switch ((Control) event.getNewValue()) {
					case ACCOUNTS -> worker.getAccounts().forEach((TransferBenutzerkonto account) -> System.out
							.println("Konto: " + account.getUserid() + " " + account.getEmail() + " " + account.getCreated()));
					case DOMAIN -> System.out.println("Config: " + worker.getDomain().getDomain());
					case NICKNAMES -> System.out.println("Nicknames: " + worker.getNicknames());
					case PROGRAMMVERSIONEN -> System.out.println("Veraltete Versionen: " + worker.getProgrammversionen());
					case ROOMFILTER -> worker.getRoomfilter().forEach((TransferRoomfilter filter) -> System.out.println("Raumfilter: " + filter.getFilter()));
					case USER_REGISTRATION -> worker.getUserRegistration().forEach((TransferUser user) -> System.out
							.println("Benutzer: " + user.getUserid() + " " + user.getNickname()));
					default -> { }
				}
			} catch (Exception e) {
				// A failed read is only printed, so the countdown below still runs for it.
				System.out.println(event.getNewValue() + ": " + e);
			}
			administratorData.countDown();
		});
		worker.execute();
		// The result of await is not checked: after 30 seconds the example goes on with whatever
		// arrived.
		administratorData.await(30, TimeUnit.SECONDS);

		final WebsocketClient websocket = new WebsocketClient();
		websocket.addWebsocketListener(new WebsocketListener() {
			public void onOpen(WebsocketEvent event) { System.out.println("Websocket: " + event.getEvent()); }
			public void onClose(WebsocketEvent event) { System.out.println("Websocket: " + event.getEvent()); }
			public void onError(WebsocketEvent event) { System.out.println("Websocket: " + event.getEvent()); }
			public void onMessage(WebsocketEvent event) {
				// MessageDecoder only ever builds NEWMOUSEPOINTER, so the cast holds for every
				// decoded message.
				final NEWMOUSEPOINTER pointer = (NEWMOUSEPOINTER) event.getMessage();
				System.out.println("Websocket: " + pointer.getCommand() + " x=" + pointer.getX() + " y=" + pointer.getY());
			}
		});
		// An empty domain list throws here.
		websocket.connectToServer(environment.getWebsocketUrl(domains.get(0)));
		final NEWMOUSEPOINTER pointer = new NEWMOUSEPOINTER();
		pointer.setCommand(Command.NEWMOUSEPOINTER);
		pointer.setHeader(HEADER.REQUEST);
		pointer.setX(200);
		pointer.setY(150);
		websocket.sendMessage(pointer);
		// Gives the answer one second to arrive before the connection closes.
		Thread.sleep(1000);
		websocket.shutdown();

		final Screencaster screencaster = new Screencaster("admin001", List.of("user0002", "user0003"));
		screencaster.addFpsListener(event -> System.out.printf("Bildrate: %.2f FPS%n", event.getFps()));
		screencaster.start();
		final Robot robot = new Robot();
		// 15 moves 200 ms apart, about 3 seconds, from (100,100) to (380,240); the changing screen
		// makes new frames go out.
		for (int i = 0; i < 15; i++) {
			robot.mouseMove(100 + 20 * i, 100 + 10 * i);
			Thread.sleep(200);
		}
		screencaster.stop();
		Thread.sleep(500);
		// Ends the JVM even if other threads are still alive.
		System.exit(0);
	}
}
