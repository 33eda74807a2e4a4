/*
 * Downloads the device's snmp.html page, turns each table in its forms into an SWT dialog of
 * labels, text fields and checkboxes, and posts the edited values back to the form's action. run()
 * executes on its own thread and probes the server, then hands parse() to the UI thread with
 * syncExec, so the thread stays blocked until the dialog closes. parse() splits the page into
 * forms for parseForm(), which splits each form into tables for parseTable(). parseTable() builds
 * one Group per table and uses maxKolSize() to track column widths. The widgets, form action and
 * vertical offset are instance fields shared by these steps and by the Apply and Close handlers.
 */
package com.selvevio.htmlTemp;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Constructed with the device to edit and started as a thread; all widget work happens inside
 * display.syncExec.
 */
public class AgentSnmpSettingsHtml extends Thread{
	private ApplicationLogic al;
	private DataOutputStream printout;
	private BufferedReader read_data;
	
	/**
	 * Y position where the next table Group is placed. It starts at 10, grows by each Group's
	 * height plus 10, and finally positions the Apply and Close buttons.
	 */
	private int verOff = 10; // przesuniecie w dol
	/**
	 * One Group per parsed table, in page order; parse() reads them to give all tables the same
	 * width.
	 */
	private Vector grpVec = new Vector(); // grupa Groups
	/**
	 * Alternating entries: a key string "t=name" or "c=name", then the Text or checkbox Button it
	 * names. Apply walks it in pairs, so the two are always added together.
	 */
	private Vector widgetsVec = new Vector(); // komponenty formularza
	private int inputCount = 0; // liczba inputów
	/**
	 * Width given to the latest table Group: the sum of its column widths plus 20 per column.
	 */
	private int maxX;
	/**
	 * Action path of the form being parsed; parseForm overwrites it for each form, so Apply posts
	 * to the last form's action.
	 */
	private String formAction;
	/**
	 * Device FTP password, sent as the passwd field with every Apply.
	 */
	private String pass;
	/**
	 * Entries "column:width" holding the widest widget seen in each column of the current table;
	 * cleared after each table.
	 */
	private Vector maxKolSizeVec = new Vector(); // przechowuje rozmiary kolumn
	/**
	 * Alternating "column:type" keys (t, c or l) and the widgets of the current table, read by the
	 * second layout pass in parseTable.
	 */
	private Vector widgetsKol = new Vector(); // widgety
	
	private Display display;
	private Shell parentShell;
	
	/**
	 * Static, so all instances share the page URL and address of the most recently constructed
	 * device.
	 */
	private static String url = ""; // adres http na ktory sa wysylane zadania  
	private static String address; // adres
	
	/**
	 * Reads the password and address from the device and resets every layout field, so parsing
	 * starts from an empty dialog at y 10.
	 */
	public AgentSnmpSettingsHtml(Shell parentShell, Display display, DeviceObject device){
		al = ApplicationLogic.getApplicationLogicInstance();
		this.display = display;
		this.parentShell = parentShell;
		pass = device.getFtpPass();
		address = device.getDeviceAddress();
		url = "http://" + address + "/snmp.html";
		verOff = 10; 
		grpVec.removeAllElements(); 
		widgetsVec.removeAllElements(); 
		inputCount = 0;
		maxX = 0;
		formAction = ""; 
		maxKolSizeVec.removeAllElements(); 
		widgetsKol.removeAllElements();
	}
	
	/**
	 * Probes the server with a 3 second connect timeout, then does all UI work on the display
	 * thread. Because syncExec waits, this thread stays blocked until parse() returns, which is
	 * when the dialog is disposed.
	 */
	public void run(){
		boolean statWWW = true; // status dostepnosci serwera

		// sprawdzenie statusu serwera ...
		URL my_url;
		try {
			my_url = new URL(url);
			URLConnection connection = my_url.openConnection();
			
			connection.setDoOutput(true);
			connection.setDoInput(true);
			
			connection.setUseCaches(false);
			connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
			connection.setConnectTimeout(3000);
			// Only connects; nothing is sent or read here. Any IOException, including a timeout,
			// marks the server as unreachable.
			connection.connect();
		} catch (UnknownHostException e1) {
			statWWW = false;
		} catch (IOException e1) {
			statWWW = false;
		}
		
		if(statWWW){
			display.syncExec(new Runnable(){
			public void run(){
					parse(url);
				}
			});
		} else{
			display.syncExec(new Runnable(){
			public void run(){
					MessageBox mb = new MessageBox(parentShell, SWT.ICON_ERROR);
					mb.setText("Web Server connection error");
					mb.setMessage("Check Web Server Status on " + address);
					mb.open();
				}
			});
		}
	}
	
	/**
	 * Posts a single-space body to the page (setDoOutput makes the request a POST) and reads the
	 * response. It then builds the dialog from the forms found and runs a modal event loop until
	 * the dialog is disposed.
	 */
	private void parse(String url){
		boolean success = true;
		String content = " ";
		String htmlDoc = "";
		int timeout = 4000;
		
		// pobieranie zrodla strony i zapisanie jej w htmlDoc ...
        try {
            URL my_url = new URL(url);
            URLConnection uc = my_url.openConnection();
            
            uc.setDoOutput(true);
            uc.setDoInput(true);
            
            uc.setUseCaches(false);
            uc.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
            // Only reads are limited, to 4 seconds; this connection sets no connect timeout.
            uc.setReadTimeout(timeout);
            
            printout = new DataOutputStream(uc.getOutputStream());
            printout.writeBytes(content);
            printout.flush();
            printout.close();
             
            read_data = new BufferedReader(new InputStreamReader(uc.getInputStream())); 
            
            String temp_data;
             while((temp_data = read_data.readLine()) != null) {
            	 // Line breaks are dropped, so the whole page becomes one string and a tag that
            	 // spanned lines is searched as one piece.
            	 htmlDoc += temp_data;
             }
 
        } catch (MalformedURLException e1) {
        	success = false;
        } catch (IOException e1) {
        	success = false;
        }
        
 
        // parsowanie formularzy i tabel
        if(success){
        	Shell sShell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    		// Places the dialog 150 pixels left of the parent's horizontal centre and 50 pixels
    		// from the top of the screen.
    		sShell.setLocation((parentShell.getLocation().x + (parentShell.getSize().x/2)) - 150, 50);
    		sShell.setMaximized(false);
    		sShell.setText("SNMP " + al.bundle.getString("main.menu.appSett.sett")); //$NON-NLS-1$
    		
        	
        	// sprawdzanie czy na stronie sa formularze ...
            if(htmlDoc.indexOf("<form") != -1){
            	String formTxt;
            	
            	// jesli TAK to sa parsowane
            	while(htmlDoc.indexOf("</form>") != -1){
            		// Cuts from the first <form to the end of the first </form> (7 characters
            		// long). That part is then dropped from htmlDoc, so each pass handles the next
            		// form.
            		formTxt = htmlDoc.substring(htmlDoc.indexOf("<form"), htmlDoc.indexOf("</form>")+7);
            		htmlDoc = htmlDoc.substring(htmlDoc.indexOf("</form>")+7);
            		
            		parseForm(sShell, formTxt);
            	}
            }
            
            // ustawienie szerokosci okna na szerokosc najwiekszej tabeli oraz ustawienie wszystkich tabel
        	// na tej samej szerokosci
        	boolean stat = true;
        	int max = 0;
            // Finds the widest table. A disposed Group cancels the equalising below.
            for(int i = 0; i<grpVec.size(); i++){
            	Group tmp = (Group) grpVec.get(i);
            	
            	if(!tmp.isDisposed()){
            		// ustalenie wartosci maxa
            		if(max < tmp.getSize().x){
            			max = tmp.getSize().x;
            		}
            	}else{
            		// jesli sie okazalo ze usunieto obiekt to tabele nie beda wyrownywane
            		stat = false;
            	}
            }
            
            // jesli w powyzszej petli nie usunieto obiektow (dla pewnosci ze wszystko istnieje)
            // to wykonujemy druga petle
            if(stat){
            	for(int i = 0; i<grpVec.size(); i++){
                	Group tmp = (Group) grpVec.get(i);
                	
                		// ustawia wszystkie tabele na max szerokosc
            			tmp.setSize(max, tmp.getSize().y);

            	}
            }
		    
		    // Width is the widest table plus 25. Height runs to verOff, where the buttons go, plus
		    // 60.
		    sShell.setSize(max+25, verOff+60);
			//////////////////////////////////////////////////
			/// przyciski OK i CANCEL   
			final Button btCancel = new Button(sShell, SWT.PUSH);
			final Button btOk = new Button(sShell, SWT.PUSH);
			// Buttons are 70 wide and sit either side of the centre. With max 300 the shell is 325
			// wide and its centre is 162, so Apply starts at x 82 and Close at x 172.
			btOk.setBounds(((max + 25)/2) - 80, verOff, 70, 25);
			btOk.setText(al.bundle.getString("global.buttonApply")); //$NON-NLS-1$
			btOk.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					
					boolean widgetStat = true; // info o istniejacych widgetach
					String content = "";
					// Clears the layout helpers; only widgetsVec is read from here on.
					widgetsKol.removeAllElements();
					maxKolSizeVec.removeAllElements();
					
					// sprawdzanie czy widgety istnieja (chroni program przed wywalaniem sie)
					for(int i = 0; i<widgetsVec.size(); i++){
						// Walks widgetsVec in pairs: the key at i gives the type, then i is
						// advanced onto the widget it pairs with.
						String temporary = (String)widgetsVec.get(i);
						String type = temporary.substring(0,temporary.indexOf("="));
						
						i=i+1;
						if(type.equals("t")){
							Text text = (Text)widgetsVec.get(i);
							
							if(text.isDisposed()){
								widgetStat = false;
							}
						} else if(type.equals("c")){
							Button checkbox = (Button)widgetsVec.get(i);
							
							if(checkbox.isDisposed()){
								widgetStat = false;
							}
						} 
					}
					
					// sprawdzanie czy przyciski istnieja (chroni program przed wywalaniem sie)
					if(btOk.isDisposed() || btCancel.isDisposed()){
						widgetStat = false;
					}
					
					// Sends only if every field and both buttons still exist.
					if(widgetStat){ // jesli tutaj test to przechodzimy do wykonywania akcji
						try{
							for(int i = 0; i<widgetsVec.size(); i++){
								String temporary = (String)widgetsVec.get(i);
								String name = temporary.substring(temporary.indexOf("=")+1);
								String type = temporary.substring(0,temporary.indexOf("="));
								String value = "";
		
								i=i+1;
								if(type.equals("t")){
									Text text = (Text)widgetsVec.get(i);
									// Spaces in a text value become underscores before URL
									// encoding. For example, key t=community with text "my pub"
									// adds community=my_pub&.
									value = text.getText().replaceAll(" ","_");
									content = content+name+"="+URLEncoder.encode(value, "UTF-8")+"&";
								} else if(type.equals("c")){
									Button checkbox = (Button)widgetsVec.get(i);
									// A checked box is sent as an empty name= field; an unchecked
									// one is left out of the body entirely.
									if(checkbox.getSelection()){
										content = content+name+"="+"&";
									}
								} 
							}
							// The password goes last, so the body does not end with a trailing &.
							content = content+"passwd="+URLEncoder.encode(pass, "UTF-8");
						}catch(UnsupportedEncodingException ex){
							System.out.println("The named encoding is not supported");
						}
						
						
						// This local url shadows the static page URL; the post goes to the action
						// of the last form parsed.
						String url = "http://"+address+"/"+formAction;
						
						// Przycisk nie pozwala wysłać drugi raz CGI
						btCancel.setEnabled(false);
						// Both buttons stay disabled after Apply; CgiContentSendThread receives
						// the shell along with the body.
						btOk.setEnabled(false);
						
						(new CgiContentSendThread(address, url, content, sShell)).start();
					}
				}
			});
			
			btCancel.setBounds(((max + 25)/2) + 10, verOff, 70, 25);
			btCancel.setText(al.bundle.getString("global.buttonClose")); //$NON-NLS-1$
			btCancel.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					// Closing disposes the dialog, which ends the event loop in parse() and so
					// releases the thread waiting in run(). The fields are then reset, with pass
					// emptied rather than reloaded from the device.
					sShell.close();
					
					// zerowanie zmiennych
					printout = null;
					read_data = null;
					verOff = 10;
					grpVec.removeAllElements();
					widgetsVec.removeAllElements();
					inputCount = 0;
					maxX = 0;
					formAction = "";
					pass="";
					maxKolSizeVec.removeAllElements(); 
					widgetsKol.removeAllElements();
				}
			});
			/// zakoncznie dodawania przyciskow   
			//////////////////////////////////////////////////
			
			
			//////////////////////////////////////////////////
			/// otwieranie shella z form i tabelami
	    	sShell.open();
	    	
	    	// Modal loop running inside syncExec on the UI thread; it returns only when the dialog
	    	// is disposed.
	    	while (!sShell.isDisposed()) {
	    		 if (!display.readAndDispatch())
	    			  display.sleep();
	    	}
			///
			//////////////////////////////////////////////////
	    	
        } else{ // komunikat jesli nie udalo sie pobrac pliku
        	// Shown when the page could not be fetched or read.
        	MessageBox mb = new MessageBox(parentShell, SWT.ICON_ERROR);
			mb.setText("Web Server connection error");
			mb.setMessage("Check Web Server Status on " + address);
			mb.open();
			
			// zerowanie zmiennych
			verOff = 10;
			// Resets only the layout fields; formAction and the helper vectors keep their values.
			grpVec.removeAllElements();
			widgetsVec.removeAllElements();
			inputCount = 0;
        }
	}

	/**
	 * Reads the form's action into formAction. It then extracts each table, taking the text of a
	 * strong tag before it as the title, and passes every table that does not mention password to
	 * parseTable.
	 */
	private void parseForm(Shell sShell, String formTxt){
		// parsowanie znacznika <form
		formAction = formTxt.substring(formTxt.indexOf("action")+6, formTxt.indexOf(">"));
		if(formAction.indexOf("method")!=-1){
			formAction = formAction.substring(formAction.indexOf("=")+1, formAction.indexOf("method")).replaceAll(" ", "").replaceAll("\"", "");
		} else{
			formAction = formAction.substring(formAction.indexOf("=")+1).replaceAll(" ", "").replaceAll("\"", "");
		}
		
		
		String tableTxt;
		
		while(formTxt.indexOf("</table>") != -1){
			String title = "";
			
			// szukanie nazwy tabeli
			String temp = formTxt.replaceFirst("strong", "mocny");
			
			// Only the first "strong" was renamed, so the opening tag reads <mocny> while the
			// closing tag still ends in strong>. A title is used only when that tag comes before
			// this table. For example, <strong>SNMP Agent</strong><table gives "SNMP Agent</";
			// removing spaces, < and / leaves SNMPAgent. A result still holding > is discarded.
			if(temp.indexOf("mocny")!= -1 && temp.indexOf("mocny") < temp.indexOf("<table")){
				title = temp.substring(temp.indexOf("<mocny>")+7, temp.indexOf("strong>")).replaceAll(" ", "").replaceAll("<", "").replaceAll("/", "");
				if(title.indexOf(">")!=-1){
					title = "";
				} 
			}
						
			// Table text runs from the first <table to the end of the first </table> (8
			// characters). The form text is then cut after it, so the next pass finds the next
			// table and its title.
			tableTxt = formTxt.substring(formTxt.indexOf("<table"), formTxt.indexOf("</table>")+8);
			formTxt = formTxt.substring(formTxt.indexOf("</table>")+8);
			
			// zeby nie wyswietlac tabeli z polem tekstowym z haslem
			if(tableTxt.indexOf("password") == -1){
				// The password is not shown as a field; it is taken from the device instead and
				// sent as passwd.
				parseTable(sShell, tableTxt, title);
			}
		}
	}
	
	/**
	 * Builds one Group for a table. First it places each cell's widget on a grid of 150 pixels per
	 * cell and 22 per row. A second pass then moves widgets into columns sized by the widest
	 * widget in each. Finally it sizes the Group and advances verOff below it.
	 */
	private void parseTable(Shell sShell, String tableTxt, String title){
		
		// widgety w tabelach (Text, Label etc.)
		
		// ramka 
		final Group tabGrp = new Group(sShell, SWT.NONE);
		tabGrp.setText(title);
				
		grpVec.add(tabGrp);
		
		String rowTxt;
		String tdTxt;
		
		// wiersz is the row index and komorka the cell index within the row; both place widgets on
		// the first-pass grid.
		int wiersz = 0;
		int komorka = 0;
		
		// pozycje znacznikow <th i <td w wierszu
		int z, y;
		
		while(tableTxt.indexOf("</tr>") != -1){
			rowTxt = tableTxt.substring(tableTxt.indexOf("<tr"), tableTxt.indexOf("</tr>")+5);
			tableTxt = tableTxt.substring(tableTxt. indexOf("</tr>")+5);
			
			// Each pass takes whichever of <td or <th comes first in the rest of the row. which
			// records the kind, so the matching end tag is cut off afterwards.
			while(rowTxt.indexOf("</td>") != -1 || rowTxt.indexOf("</th>") != -1){
				
				tdTxt = "";
				int which = 0;
				
				z = rowTxt.indexOf("<th");
				y = rowTxt.indexOf("<td");
				
				if(rowTxt.indexOf("<td") != -1 && rowTxt.indexOf("<th") == -1){
					tdTxt = rowTxt.substring(rowTxt.indexOf("<td"), rowTxt.indexOf("</td>")+5);
				} else if(rowTxt.indexOf("<th") != -1 && rowTxt.indexOf("<td") == -1){
					tdTxt = rowTxt.substring(rowTxt.indexOf("<th"), rowTxt.indexOf("</th>")+5);
					which = 1;
				} else if(rowTxt.indexOf("<th") != -1 && rowTxt.indexOf("<td") != -1){
					if(y < z){ // najpierw <td>
						tdTxt = rowTxt.substring(rowTxt.indexOf("<td"), rowTxt.indexOf("</td>")+5);
						which = 0;
					} else if(z < y){ // najpierw <th>
						tdTxt = rowTxt.substring(rowTxt.indexOf("<th"), rowTxt.indexOf("</th>")+5);
						which = 1;
					}
				}
				
				
				// input a wiec widgetem bedzie Text lub checkbox
				if(tdTxt.indexOf("input") != -1){
					// An input that is neither a text field nor a checkbox creates no widget but
					// still takes a column index.
					inputCount = inputCount+1;
					
					if(tdTxt.indexOf("\"text\"") != -1){ /////////////// The field is an Text

						
						// stworzenie Text
						final Text text = new Text(tabGrp, SWT.BORDER);
						// First-pass position: cell 2 of row 1 lands at (310, 42).
						text.setLocation(10 + (komorka*150), 20 + (wiersz*22));
						text.setSize(145,20);

						
						// funkcja odpowiedzalna za sprawdzanie pola value
						if(tdTxt.indexOf("value") != -1){						
							// Takes what follows value=. If another = follows, it keeps the text
							// up to it, removes quotes and one leading space, and cuts at the
							// first space. For example, value="public" maxlength="20"> gives
							// "public" maxlength, then public. Without a later = the text up to >
							// is used. A value containing a space keeps only its first word.
							String tmp = tdTxt.substring(tdTxt.indexOf("value")+5);
							tmp = tmp.substring(tmp.indexOf("=")+1);
							
							if(tmp.indexOf("=")!=-1){
								tmp = (tmp.substring(0, tmp.indexOf("=")).replaceAll("\"", ""));
								
								if(tmp.indexOf(" ") == 0){
									tmp = tmp.replaceFirst(" ", "");
								}
								
								if(tmp.indexOf(" ")!=-1){ 
									tmp = tmp.substring(0, tmp.indexOf(" "));
								}
							} else{
								tmp = (tmp.substring(0, tmp.indexOf(">")).replaceAll("\"", ""));
								
								if(tmp.indexOf(" ") == 0){
									tmp = tmp.replaceFirst(" ", "");
								}
								
								if(tmp.indexOf(" ")!=-1){
									tmp = tmp.substring(0,tmp.indexOf(" "));
								}
							}
							
							
							// test czy pole readonly
							if(tdTxt.indexOf("readonly") != -1){
								text.setEditable(false);
							}
							
							// A field with a value is 80 wide; one without keeps 145.
							text.setSize(80,20);
							text.setText(tmp);
						} 
						
						
						/////////////////// Maxlenght
						maxKolSize(komorka, text.getSize().x);
						// The width is recorded before the name is parsed, so every text field,
						// named or not, takes part in the column layout.
						widgetsKol.add(komorka+":t"); // w ktorej kolumnie jest pole tekstowe
						widgetsKol.add(text);
						
						if(tdTxt.indexOf("maxlength") != -1){						
							String tmp = tdTxt.substring(tdTxt.indexOf("maxlength")+9);
							tmp = tmp.substring(tmp.indexOf("=")+1);
							
							if(tmp.indexOf("=")!=-1){
								tmp = (tmp.substring(0, tmp.indexOf("=")).replaceAll("\"", ""));
								
								if(tmp.indexOf(" ") == 0){
									tmp = tmp.replaceFirst(" ", "");
								}
								
								if(tmp.indexOf(" ")!=-1){ 
									tmp = tmp.substring(0, tmp.indexOf(" "));
								}
							} else{
								tmp = (tmp.substring(0, tmp.indexOf(">")).replaceAll("\"", ""));
								
								if(tmp.indexOf(" ") == 0){
									tmp = tmp.replaceFirst(" ", "");
								}
								
								if(tmp.indexOf(" ")!=-1){
									tmp = tmp.substring(0,tmp.indexOf(" "));
								}
							}
							
							
							// tutaj nastapi sprawdzanie czy wartosc jest liczba
							// czy zawiera przecinek, czy jest tylko spacją itd.
							
							// usunięcie ewentualnych spacji w ciągu
							tmp = tmp.replaceAll(" ", "").replaceAll("\"", "");
							
							// The limit is applied only when every character is a digit 0 to 9
							// (codes 48 to 57); otherwise no limit is set.
							boolean result = true;
							
							for(int j=0; j<tmp.length(); j++){
								int i = (int)tmp.charAt(j);
								
								if(i<48 || i>57){
									result = false;
					        		break;
					        	}
							}
							
							if(result){
								int a = Integer.parseInt(tmp);
								text.setTextLimit(a);
							}
						}
						
						
						// Only named fields enter widgetsVec, so an input without a name is shown
						// but never sent. The search uses the first "name" anywhere in the cell.
						if(tdTxt.indexOf("name") != -1){
							String tmp = tdTxt.substring(tdTxt.indexOf("name")+4);
							tmp = tmp.substring(tmp.indexOf("=")+1);
							
							if(tmp.indexOf("=")!=-1){
								tmp = (tmp.substring(0, tmp.indexOf("=")).replaceAll("\"", ""));
								
								if(tmp.indexOf(" ") == 0){
									tmp = tmp.replaceFirst(" ", "");
								}
								
								if(tmp.indexOf(" ")!=-1){ 
									tmp = tmp.substring(0, tmp.indexOf(" "));
								}
							} else{
								tmp = (tmp.substring(0, tmp.indexOf(">")).replaceAll("\"", ""));
								
								if(tmp.indexOf(" ") == 0){
									tmp = tmp.replaceFirst(" ", "");
								}
								
								if(tmp.indexOf(" ")!=-1){
									tmp = tmp.substring(0,tmp.indexOf(" "));
								}
							}
							
							String name = "t=" + tmp;
							widgetsVec.add(name);
							widgetsVec.add(text);
						}	
						
					} else if(tdTxt.indexOf("\"checkbox\"") != -1){/////////////// The field is an Checkbox
						
						// stworzenie checkbox
						final Button checkbox = new Button(tabGrp, SWT.CHECK);
						checkbox.setLocation(10 + (komorka*150), 20 + (wiersz*22));
						checkbox.pack();

						maxKolSize(komorka, checkbox.getSize().x);
						widgetsKol.add(komorka+":c"); // w ktorej kolumnie jest checkbox
						widgetsKol.add(checkbox);
						
						// sprawdzanie czy jest w HTML wpis CHECKED
						if(tdTxt.indexOf("CHECKED") == -1 && tdTxt.indexOf("checked") == -1){
							// The box is set when the cell contains checked in all upper case or
							// all lower case; mixed case is not matched.
							checkbox.setSelection(false);
						} else{
							checkbox.setSelection(true);
						}
						
						if(tdTxt.indexOf("name") != -1){
							String tmp = tdTxt.substring(tdTxt.indexOf("name")+4);
							tmp = tmp.substring(tmp.indexOf("=")+1);
							
							if(tmp.indexOf("=")!=-1){
								tmp = (tmp.substring(0, tmp.indexOf("=")).replaceAll("\"", ""));
								
								if(tmp.indexOf(" ") == 0){
									tmp = tmp.replaceFirst(" ", "");
								}
								
								if(tmp.indexOf(" ")!=-1){ 
									tmp = tmp.substring(0, tmp.indexOf(" "));
								}
							} else{
								tmp = (tmp.substring(0, tmp.indexOf(">")).replaceAll("\"", ""));
								
								if(tmp.indexOf(" ") == 0){
									tmp = tmp.replaceFirst(" ", "");
								}
								
								if(tmp.indexOf(" ")!=-1){
									tmp = tmp.substring(0,tmp.indexOf(" "));
								}
							}
							
							String name = "c=" + tmp;
							widgetsVec.add(name);
							widgetsVec.add(checkbox);
						}
					}
					
				} else if(tdTxt.indexOf("select") == -1 && tdTxt.indexOf("img") == -1){/////////////// The field is an Label
					// wycinanie tekstu
					int a;
					int b;
					// Reached only for cells without input, select or img. Cells with select or
					// img create nothing but still advance the column. -> becomes - so the >
					// closing an HTML comment is not taken for a tag end; for example --> becomes
					// --.
					tdTxt = tdTxt.replaceAll("->", "-");
					
					// Repeatedly keeps the text between the first > and the last <, removing
					// quotes and &nbsp;. <td><b>Port</b></td> becomes <b>Port</b> and then Port.
					// If no text lies between them, the label is a single space.
					while(tdTxt.indexOf(">") != -1 || tdTxt.indexOf("<") != -1){
						a = tdTxt.indexOf(">")+1;
						b = tdTxt.lastIndexOf("<");
						
						if(b>a){
							tdTxt = (tdTxt.substring(a, b).replaceAll("\"", "")).replaceAll("&nbsp;", "");
						} else{
							tdTxt = " ";
							break;
						}
					}
					
					// tworzy Label'a z tresci tabeli
					final Label lab = new Label(tabGrp, SWT.NONE);
					lab.setText(tdTxt);
					lab.setLocation(10 + (komorka*150), 20 + (wiersz*22));
					lab.pack();

					// 20 pixels of padding are added to the packed width before it is recorded for
					// the column.
					lab.setSize(lab.getSize().x +20, lab.getSize().y);
					
					maxKolSize(komorka, lab.getSize().x);
					widgetsKol.add(komorka+":l"); // w ktorej kolumnie jest etykieta
					widgetsKol.add(lab);
					
				}
				
				// Cuts past the end tag of the kind just read; the column index then moves on.
				if(which == 0){ // odpowiada za <tr><td>...</td></tr>
					rowTxt = rowTxt.substring(rowTxt.indexOf("</td>")+5);
				} else{ // odpowiada za <tr><th>...</th></tr>
					rowTxt = rowTxt.substring(rowTxt.indexOf("</th>")+5);
				}
				
				komorka = komorka+1;
			}
			
			wiersz = wiersz + 1;
			komorka = 0;
		}
		
		/////////////////////////////////
		/// wlasciwe ustawienie widgetów
		int location = 10;
		
		// location is the x where the next column starts. A column-0 widget stays at x 10 and sets
		// location to its column width plus 20. Every later widget is moved to location, which
		// then grows by that column's width plus 20. For example, widths 100 and 80 put column 1
		// at 120 and column 2 at 220.
		for(int i=0; i<widgetsKol.size(); i++){
			String kol = widgetsKol.get(i).toString().substring(0, widgetsKol.get(i).toString().indexOf(":"));
			String type = widgetsKol.get(i).toString().substring(widgetsKol.get(i).toString().indexOf(":")+1);
		
			if(type.equals("l")){ // po widgetach LABEL
				i=i+1;
				Label l = (Label)widgetsKol.get(i);
				
				int max = 0;
				
				// The width is found by matching the start of each entry against the column
				// number; it stays 0 if none matches.
				for(int j=0; j<maxKolSizeVec.size(); j++){
					if(maxKolSizeVec.get(j).toString().startsWith(kol)){
						max =  Integer.parseInt(maxKolSizeVec.get(j).toString().substring(maxKolSizeVec.get(j).toString().indexOf(":")+1));
						break;
					}
				}
				
				// Labels and buttons are widened to their column's width; text fields below are
				// only moved.
				l.setSize(max, l.getSize().y);
				
				int kolumna = Integer.parseInt(kol);
				if(kolumna == 0){
					location = max+20;
				} else{
					l.setLocation(location, l.getLocation().y);
					location = location + max + 20;	
				}
			} else if(type.equals("r") || type.equals("c")){ // po widgetach RADIO lub CHECKBOX
				i=i+1;
				Button b = (Button)widgetsKol.get(i);
				
				
				int max = 0;
				
				for(int j=0; j<maxKolSizeVec.size(); j++){
					if(maxKolSizeVec.get(j).toString().startsWith(kol)){
						max =  Integer.parseInt(maxKolSizeVec.get(j).toString().substring(maxKolSizeVec.get(j).toString().indexOf(":")+1));
						break;
					}
				}
				
				b.setSize(max, b.getSize().y);
				
				int kolumna = Integer.parseInt(kol);
				if(kolumna == 0){
					location = max+20;
				} else{
					b.setLocation(location, b.getLocation().y);
					location = location + max + 20;	
				}
			} else if(type.equals("t")){ // po widgetach text 
				i=i+1;
				Text t = (Text)widgetsKol.get(i);
				
				int max = 0;
				
				for(int j=0; j<maxKolSizeVec.size(); j++){
					if(maxKolSizeVec.get(j).toString().startsWith(kol)){
						max =  Integer.parseInt(maxKolSizeVec.get(j).toString().substring(maxKolSizeVec.get(j).toString().indexOf(":")+1));
						break;
					}
				}
				
				int kolumna = Integer.parseInt(kol);
				if(kolumna == 0){
					location = max+20;
				} else{
					t.setLocation(location, t.getLocation().y);
					location = location + max + 20;	
				}
			} 
		}
		/// zakoncznie ustawiania widgetów		
		/////////////////////////////////
		
		// ustawianie lokalizacji i rozmiarow glownej ramki
		maxX = 0;
		// Group width is the sum of the column widths plus 20 per column, so widths 100 and 80
		// give 220.
		for(int j=0; j<maxKolSizeVec.size(); j++){
			maxX = maxX + Integer.parseInt(maxKolSizeVec.get(j).toString().substring(maxKolSizeVec.get(j).toString().indexOf(":")+1));
		}
		maxX = maxX + (20*maxKolSizeVec.size());

		// ustawiwnie ramki
		tabGrp.setBounds(10, verOff, maxX, 20+(wiersz*22)+10);
		
		// The Group is 30 plus 22 per row high. Three rows give 96, so verOff moves from 10 to 116
		// for the next table.
		verOff = verOff + (20+(wiersz*22)+10)+10;

		// zeruj zmienne pomocniclze
		widgetsKol.removeAllElements();
		// Column data applies to one table only; parse() later gives all Groups the same width.
		maxKolSizeVec.removeAllElements();
	}
	
	/**
	 * Keeps one "column:width" entry per column, holding the largest width seen. A larger width
	 * replaces the entry by removing it and appending a new one, so entry order is not column
	 * order. With 0:100 stored, a call (0, 145) leaves 0:145 at the end, while (0, 80) changes
	 * nothing. Entries are matched on the start of their text against the column number.
	 */
	private void maxKolSize(int kol, int size){
		if(maxKolSizeVec.size() != 0){ // sprawdzanie czy juz sie cos zapisane
			boolean newKol = true; // stan czy to nowa kolumna czy nie
			
			// przegladanie kolumn w poszukiwaniu danej, jesli jest ustawienie stan na false
			for(int i=0; i<maxKolSizeVec.size(); i++){
				if(maxKolSizeVec.get(i).toString().startsWith(kol+"")){
					newKol = false;
					break;
				}
			}
			
			// jesli to nowa kolumna to zapisuje jej rozmiar
			if(newKol){
				maxKolSizeVec.add(kol+":"+size);
			}
			
			// jesli to podana kolumna juz istnieje to specjalna procedura
			if(!newKol){
				for(int i=0; i<maxKolSizeVec.size(); i++){
					if(maxKolSizeVec.get(i).toString().startsWith(kol+"")){
						// jesli znaleziono kolumne to sprawdza czy poprzedni rozmiar byl mniejszy niz akutalny
						String tmp = maxKolSizeVec.get(i).toString().substring(maxKolSizeVec.get(i).toString().indexOf(":")+1);
						int a = Integer.parseInt(tmp);
						
						// jesli obecny rozmiar jest wiekszy to usuwa stara wartosc i wpisuje nowa
						if(a < size){
							maxKolSizeVec.removeElementAt(i);
							maxKolSizeVec.add(kol+":"+size);
							return;
						}
					}
				}
			}
		} else{
			maxKolSizeVec.add(kol+":"+size);
		}
	}
}
