package com.selvevio.client_server.server.launcher;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /a2dp/volume: the audio (A2DP) volume the server hands to its players. GET answers the volume
 * (0-100); POST with the parameter "volume" sets it.
 */
public class A2dpServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances and requests; volatile, so a POST is seen by later GETs. It is back
	 * at 50 after a restart.
	 */
	private static volatile int volume = 50;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/plain;charset=UTF-8");
		resp.getWriter().print(volume);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		try {
			// A missing parameter throws NullPointerException at trim and gets the same 400 as
			// "42x" or 101.
			int value = Integer.parseInt(req.getParameter("volume").trim());
			if (value < 0 || value > 100)
				throw new NumberFormatException();
			volume = value;
			// Answers the stored value.
			doGet(req, resp);
		} catch (NullPointerException | NumberFormatException e) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "volume must be a number from 0 to 100");
		}
	}
}
