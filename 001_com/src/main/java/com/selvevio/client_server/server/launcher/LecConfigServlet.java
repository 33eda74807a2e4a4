/*
 * Keeps one JSON object in lec_config.json under the configured dataDir. A GET on a URI ending
 * /getLecConfig returns it, or {} when the file is absent. A POST either replaces it
 * (/setLecConfig) or merges the posted keys into it (/updateLecConfig), writes the result back and
 * echoes it. Every file access holds the class lock, so a merge's read, change and write cannot
 * interleave with another request.
 */
package com.selvevio.client_server.server.launcher;

import com.selvevio.client_server.server.ServerSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * /lec_config: the LEC configuration, a JSON object kept in lec_config.json in the data folder.
 * getLecConfig answers it, setLecConfig replaces it with the posted object and updateLecConfig
 * changes only the posted keys.
 */
public class LecConfigServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * The path is rebuilt from the settings on every call, so a changed dataDir applies to the
	 * next request.
	 */
	private static Path configFile() {
		return Paths.get(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir"), "lec_config.json");
	}

	private static synchronized JSONObject readConfig() throws IOException {
		Path file = configFile();
		// A file that does not parse makes the JSONObject constructor throw, and that exception is
		// not caught here.
		return Files.exists(file) ? new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)) : new JSONObject();
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		if (!req.getRequestURI().endsWith("/getLecConfig")) {
			resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return;
		}
		resp.setContentType("application/json;charset=UTF-8");
		resp.getWriter().print(readConfig().toString());
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		JSONObject posted;
		try {
			// The body is parsed before the lock is taken; an empty body or a JSON array such as
			// [1] throws and is answered with 400.
			posted = new JSONObject(new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "a JSON object is expected");
			return;
		}
		synchronized (LecConfigServlet.class) {
			JSONObject config;
			if (req.getRequestURI().endsWith("/setLecConfig")) {
				config = posted;
			} else if (req.getRequestURI().endsWith("/updateLecConfig")) {
				config = readConfig();
				// Merges only top-level keys, and nested objects are replaced whole: stored
				// {"a":1,"b":2} with posted {"b":3,"c":4} gives {"a":1,"b":3,"c":4}.
				for (String key : posted.keySet())
					config.put(key, posted.get(key));
			} else {
				// An unknown URI is rejected before anything is written.
				resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
				return;
			}
			// Creates the data folder on the first write; Files.write then creates the file or
			// truncates it.
			Files.createDirectories(configFile().getParent());
			Files.write(configFile(), config.toString().getBytes(StandardCharsets.UTF_8));
			resp.setContentType("application/json;charset=UTF-8");
			resp.getWriter().print(config.toString());
		}
	}
}
