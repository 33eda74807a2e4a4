/*
 * Sends a form-encoded body to a URL on its own thread, reads the whole reply as one string, and
 * picks an SWT message box from keywords in that text. The reply is first checked for error words;
 * if there are none, a success dialog is shown only when a success word is present, otherwise the
 * password, configuration and generic error cases are tried in that order. Each dialog is run on
 * the display thread with syncExec and then closes the given shell. A failed request or bad URL
 * ends in the timeout dialog, which names the given address.
 */
package com.selvevio.htmlTemp;

import com.selvevio.log.NmpLogManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class CgiContentSendThread extends Thread{
	/**
	 * The address is used only in the timeout message; the shell owns every dialog and is closed
	 * after any dialog is shown.
	 */
	private String url, content, address;
	private Shell sShell;
	public CgiContentSendThread (String ip, String u, String c, Shell sh) {
		url=u;
		content=c;
		address=ip;
        sShell=sh;
	}
	
	public void run() {
		
					// Stays true unless opening, writing or reading throws; it alone chooses
					// between keyword matching and the timeout dialog.
					boolean success=true;
					String html="";
					
					try {
						URL my_url = new URL(url);
						URLConnection connection = my_url.openConnection();
			            // Output must be enabled before getOutputStream, or the body cannot be
			            // written and the request is not sent as a POST.
			            connection.setDoOutput(true);
			            connection.setDoInput(true);
			            connection.setUseCaches(false);
			            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			            // Only reads are limited to 5 seconds; a SocketTimeoutException is an
			            // IOException and so reaches the timeout dialog.
			            connection.setReadTimeout(5000);
			            DataOutputStream printout = new DataOutputStream(connection.getOutputStream()); 
			            // writeBytes sends only the low eight bits of each char, so the content
			            // must already be form-encoded ASCII.
			            printout.writeBytes(content); 
			            // The body is flushed and closed before the reply is read, because reading
			            // the input stream completes the request.
			            printout.flush(); printout.close(); //input to server		            
			            BufferedReader read_data = new BufferedReader(new InputStreamReader(connection.getInputStream())); //reads output from server
			            
			            String temp_data;
						// readLine drops line breaks, so the lines are joined with no separator:
						// "Changes" and "saved" become "Changessaved", and keyword matches can
						// span line ends.
						while ((temp_data=read_data.readLine())!=null) {
							html= html + temp_data;
							
						}
			            
					} catch (MalformedURLException e) {
						success=false;
						NmpLogManager.getLogManager().debugLog(e);
					} catch (IOException e) {
						success=false;
						NmpLogManager.getLogManager().debugLog(e);
					}
					
					if (success==true) {
						// All six spellings of error and invalid must be absent before a reply can
						// count as success; a reply with none of them and no success word shows
						// nothing and leaves the shell open.
						if (	(html.indexOf("ERROR")==-1) && 
								(html.indexOf("Error")==-1) && 
								(html.indexOf("error")==-1) && 
								(html.indexOf("Invalid")==-1) &&
								(html.indexOf("INVALID")==-1) &&
								(html.indexOf("invalid")==-1)) {
							if (	(html.indexOf("Changes")!=-1) ||
									(html.indexOf("successfully")!=-1) ||
									(html.indexOf("aplied")!=-1)) {
								
								// syncExec blocks this thread until the user dismisses the dialog,
								// because SWT widgets may only be used on the display thread.
								sShell.getDisplay().syncExec(new Runnable(){
				        			public void run(){	
				        				MessageBox mb= new MessageBox(sShell, SWT.ICON_INFORMATION);
				        				mb.setText("");
				        				mb.setMessage("Changes successfully aplied...");
				        				mb.open();
				        				sShell.close();
				        			}
								});
							}
							
						}
						else if ((html.indexOf("Password")!=-1) ||
								(html.indexOf("password")!=-1) ) {
							sShell.getDisplay().syncExec(new Runnable(){
			        			public void run(){	
			        				MessageBox mb= new MessageBox(sShell, SWT.ICON_ERROR); 
			        				mb.setText("Password Error");
			        				mb.setMessage("Error, invalid password!!! \nChceck authorization settings...");
			        				mb.open();
			        				sShell.close();
			        			}
							});
							
						}
						else if ((html.indexOf("Invalid Configuration")!=-1) ||
								(html.indexOf("invalid configuration")!=-1) ) {
							sShell.getDisplay().syncExec(new Runnable(){
			        			public void run(){	
			        				MessageBox mb= new MessageBox(sShell, SWT.ICON_ERROR);  
			        				mb.setText("Configuration Error");
			        				mb.setMessage("Error, invalid configuration!!! \nTry again, enter proper values...");
			        				mb.open();
			        				sShell.close();
			        			}
							});
						}
						else if ((html.indexOf("occured")!=-1)) {
							sShell.getDisplay().syncExec(new Runnable(){
			        			public void run(){	
			        				MessageBox mb= new MessageBox(sShell, SWT.ICON_ERROR);  
			        				mb.setText("Configuration Error");							
			        				mb.setMessage("An error has ocurred!!! \nPlease try again...");
			        				mb.open();			
			        				sShell.close();
			        			}
							});
							
						}
			        			
					}
					else {
						
						// The address in the message lets the user see which device's web server
						// did not answer.
						sShell.getDisplay().syncExec(new Runnable(){
		        			public void run(){	
		        				MessageBox mb= new MessageBox(sShell, SWT.ICON_ERROR);  
		        				mb.setText("Timeout Error");
		        				mb.setMessage("Connection Timeout...\nCheck Web Server Status on "+address);
		        				mb.open();	
		        				sShell.close();
		        				if(((url.indexOf("switch_res.html")!=-1) || 
		        					(url.indexOf("twin_res.html")!=-1) || 
		        					(url.indexOf("fxfx_res.html")!=-1) ||
		        					(url.indexOf("red_res.html")!=-1) ||
		        					(url.indexOf("ocb_res_mode.html")!=-1) ||
		        					(url.indexOf("ocb_res_alarm.html")!=-1) ||
		        					(url.indexOf("ocb_res_ret.html")!=-1))) {		//if reset
		        				}
		        			}
						});
						
					}
		
	}

}
