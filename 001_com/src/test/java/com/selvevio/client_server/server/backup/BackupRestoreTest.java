/*
 * Runs a manual backup of the server database and restores it. A probe table gets one row, and the
 * backup writes an NMPS_DB_BACKUP_ zip into a temporary backups folder. A second row is then
 * added, the database is stopped, and the private restoreFromPath is called on the zip through
 * reflection. The row count falling from 2 back to 1 shows that the restored data came from the
 * archive.
 */
package com.selvevio.client_server.server.backup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.Launcher;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackupRestoreTest {

	@TempDir
	static Path serverFolder;

	@BeforeAll
	static void useTemporaryServerFolder() {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		al.nmpServerMode = true;
		// a launcher without a window, as the service has
		al.nmpServerServiceMode = true;
		al.setStaticAppPath(serverFolder.toString());
		al.setAppDataPath(serverFolder.toString());
	}

	private static int countProbeRows() throws Exception {
		try (Connection c = DbConnector.getDbConnectorInstance().getDbConnection();
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM bk_probe")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private static void insertProbeRow(int i) throws Exception {
		try (Connection c = DbConnector.getDbConnectorInstance().getDbConnection(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO bk_probe VALUES (" + i + ")");
		}
	}

	@Test
	void manualBackupZipIsRestoredIntoTheStoppedServersDatabase() throws Exception {
		File backups = serverFolder.resolve("backups").toFile();
		backups.mkdirs();
		Properties changed = new Properties();
		// Backups go to the folder inside the temporary server folder, with FTP backup mode off.
		changed.setProperty("backupPath", backups.getAbsolutePath());
		changed.setProperty("ftpBackupMode", "false");
		ServerSettings.getServerSettingsInstance().setProperties(changed);

		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		DerbyDb db = DerbyDb.derbyInstance();
		// Derby runs on the port the OS has just reported free.
		assertTrue(db.startNmpServerDatabase("127.0.0.1", port));
		File[] zips;
		try {
			try (Connection c = DbConnector.getDbConnectorInstance().getDbConnection(); Statement st = c.createStatement()) {
				st.execute("CREATE TABLE bk_probe(i INT)");
			}
			insertProbeRow(1);

			Backup backup = Backup.getBackup();
			// The backup runs in the background, which is why the loop below polls for its
			// archive.
			backup.startBackupProcedure(new Launcher());
			long end = System.currentTimeMillis() + 60000;
			do {
				Thread.sleep(200);
				zips = backups.listFiles((dir, name) -> name.startsWith("NMPS_DB_BACKUP_") && name.endsWith(".zip"));
			} while ((zips.length == 0 || backup.isInProgress()) && System.currentTimeMillis() < end);
			assertEquals(1, zips.length);
			// only the archive stays, the temporary backup folder is removed
			assertArrayEquals(new String[] { zips[0].getName() }, backups.list());

			// Added after the archive was made, so only a restore can bring the count back to 1.
			insertProbeRow(2);
		} finally {
			db.stopNmpServerDatabase();
		}
		// with the server stopped, a look into the database (or a backup) boots it again
		assertEquals(2, countProbeRows());

		// restoreFromPath is private, hence the reflective call.
		Method restore = Backup.class.getDeclaredMethod("restoreFromPath", String.class);
		restore.setAccessible(true);
		Object[] result = (Object[]) restore.invoke(Backup.getBackup(), zips[0].getAbsolutePath());
		assertNotNull(result);
		// result[0] is the success flag, and result[1] is the message shown when it is not TRUE.
		assertEquals(Boolean.TRUE, result[0], String.valueOf(result[1]));
		try {
			assertEquals(1, countProbeRows());
		} finally {
			// The restore or the count brought the database up again, so it is stopped once more.
			db.stopNmpServerDatabase();
		}
	}
}
