/*
 * Parses SNMP MIB text into a tree of named nodes and uses it to turn numeric enterprise OIDs into
 * dotted names. loadMibFile reads the whole stream, has findObjectId pull out [name, parent,
 * number] triples from OBJECT-TYPE and OBJECT IDENTIFIER definitions, and stores one MibObject per
 * name in oidsMap. resolveOid then walks that map down from the enterprises node, one OID number
 * at a time, so it relies on a prior loadMibFile call that returned true.
 */
package com.selvevio.mibFactory;

import com.selvevio.log.NmpLogManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class MibParser{
	/**
	 * Maps each definition name to its number under its parent and the names of its children. It
	 * is never cleared, so loading several files adds to it, and a later definition with the same
	 * name replaces the earlier one.
	 */
	private HashMap<String,MibObject> oidsMap = new HashMap<String, MibParser.MibObject>();
	
	public boolean loadMibFile(InputStream in){
		String mibText = "";
		byte[] readedMib = readFile(in);
		// Each byte becomes one char with no charset decoding, which is enough for the ASCII
		// keyword searches below.
		char[] charReadMib = new char[readedMib.length];
		for(int i=0;i<readedMib.length;i++){
			charReadMib[i] = (char)readedMib[i];
		}
		mibText = String.valueOf(charReadMib);
		
		ArrayList<String[]> objectIdArrayList = findObjectId(mibText);
		
		boolean enterpriseTest = false;
		// Builds the root entry once: the first triple whose parent is enterprises triggers one
		// scan that collects every sibling under enterprises, then the loop stops.
		for(int i=0;i<objectIdArrayList.size();i++){
			if(objectIdArrayList.get(i)[1].equals("enterprises")){
				String search = objectIdArrayList.get(i)[1];
				String no = "1";
				Vector<String> tmpVec = new Vector<String>();
				for(int j=0;j<objectIdArrayList.size();j++){
					if(objectIdArrayList.get(j)[1].equals(search)){
						tmpVec.add(objectIdArrayList.get(j)[0]);
					}
				}
				MibObject object = new MibObject(no, tmpVec);
				oidsMap.put(search, object);
				enterpriseTest = true;
				break;
			}
		}
		
		// Without any enterprises child the method adds nothing and returns false. Otherwise every
		// triple gets an entry whose children are the triples naming it as parent, found by a full
		// scan per triple.
		if(enterpriseTest){
			for(int i=0;i<objectIdArrayList.size();i++){
				String search = objectIdArrayList.get(i)[0];
				String no = objectIdArrayList.get(i)[2];
				Vector<String> tmpVec = new Vector<String>();
				for(int j=0;j<objectIdArrayList.size();j++){
					if(objectIdArrayList.get(j)[1].equals(search)){
						tmpVec.add(objectIdArrayList.get(j)[0]);
					}
				}
				MibObject object = new MibObject(no, tmpVec);
				oidsMap.put(search, object);
			}
		}
		return enterpriseTest;
	}
	
	
	private byte[] readFile(InputStream in){
		byte[] buf = null;
		// The read buffer is reused, so each chunk is copied into an array of exactly the length
		// read.
		int bufLen = 20480000;
		try{
			buf = new byte[bufLen];
			byte[] tmp = null;
			int len = 0;
			List<byte[]> data = new ArrayList<byte[]>(24);

		    while((len = in.read(buf, 0, bufLen)) != -1){
		        tmp = new byte[len];
		        System.arraycopy(buf, 0, tmp, 0, len);
		        data.add(tmp);
		    }

		    in.close();
		    len = 0;
		    // One chunk is returned as is. An empty stream leaves no chunks, so the code below
		    // returns a zero-length array.
		    if(data.size() == 1){
		       return data.get(0);
		    }else{
		        for(int i=0; i<data.size(); i++){
		            len += data.get(i).length;
		        }
		    }
		    
		    buf = new byte[len];
		    len = 0;
		    for(int i=0; i<data.size(); i++){
		        tmp = data.get(i);
		        System.arraycopy(tmp, 0, buf, len, tmp.length);
		        len += tmp.length;
		    }
		    return buf;
		}catch (FileNotFoundException e){
			NmpLogManager.getLogManager().debugLog(e);
		}catch (IOException e){
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}
	
	/**
	 * Returns triples of definition name, parent name and number, e.g. "ifName OBJECT-TYPE ... ::=
	 * { myEntry 3 }" gives ["ifName", "myEntry", "3"].
	 */
	private ArrayList<String[]> findObjectId(String mibText){
		ArrayList<String[]> obIdAl = new ArrayList<String[]>();
		String mibTextCopy = mibText;
		
		while(mibTextCopy.indexOf("OBJECT-TYPE") !=-1){
			int indexObjectType = mibTextCopy.indexOf("OBJECT-TYPE");
			// Steps back over whitespace to the last character of the name, then back to the start
			// of its line.
			do{
				indexObjectType--;
			}while (mibTextCopy.charAt(indexObjectType) == ' '|| 
					mibTextCopy.charAt(indexObjectType) == '\n'||
					mibTextCopy.charAt(indexObjectType) == '\t'||
					mibTextCopy.charAt(indexObjectType) == '\r');
			int nameEndIndex = indexObjectType+1;
			do{
				indexObjectType--;
			}while (mibTextCopy.charAt(indexObjectType)	!= '\n');
			String[] tabTemp = mibTextCopy.substring(indexObjectType, nameEndIndex).replaceAll("\t", "").replaceAll("\n", "").replaceAll("\r", "").split(" ");
			String name = "";
			boolean comentTest = false;
			for(int i=0;i<tabTemp.length;i++){
				// A line holding a comment marker or part of an IMPORTS/FROM clause is skipped,
				// because the keyword there is a reference and not a definition.
				if(tabTemp[i].indexOf("--")!= -1||tabTemp[i].indexOf("FROM") != -1||tabTemp[i].indexOf("IMPORTS") != -1){
					comentTest = true;
					break;
				}else{
					name = tabTemp[i].replaceAll("\t", "").replaceAll("\n", "").replaceAll("\r", "");
				}
			}
			if(!comentTest){
				mibTextCopy = mibTextCopy.substring(mibTextCopy.indexOf("OBJECT-TYPE")+11);
				
				// Steps past the next two colons, an equals sign and an opening brace, which on a
				// well-formed definition is the "::= {" that opens the parent and number.
				mibTextCopy = mibTextCopy.substring(mibTextCopy.indexOf(":")+1);
				mibTextCopy = mibTextCopy.substring(mibTextCopy.indexOf(":")+1);
				mibTextCopy = mibTextCopy.substring(mibTextCopy.indexOf("=")+1);
				mibTextCopy = mibTextCopy.substring(mibTextCopy.indexOf("{")+1);
				
				String[] rootTemp = mibTextCopy.substring(0, mibTextCopy.indexOf("}")).split(" ");
				String[] root = new String[2];
				
				int index = 0;
				// Keeps only the first two non-blank tokens. With fewer than two, the missing
				// entries stay null.
				for(int i=0;i<rootTemp.length;i++){
					if(!rootTemp[i].replaceAll(" ", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\r", "").equals("")){
						if(index<2){
							root[index] = rootTemp[i];
							index++;
						}
					}
				}
				if((!name.startsWith("--"))&&(!name.equals(""))){
					String[] data = {name,root[0],root[1]};
					obIdAl.add(data);
				}
				
			}else{
				mibTextCopy = mibTextCopy.substring(mibTextCopy.indexOf("OBJECT-TYPE")+11);
			}
		}
		
		mibTextCopy = mibText;
		do{
			// The check starts one character past IDENTIFIER and skips whitespace. Only when a
			// colon follows is this a definition, which leaves out uses such as SYNTAX OBJECT
			// IDENTIFIER.
			int indexObjectType = mibTextCopy.indexOf("IDENTIFIER")+10;
			
			do{
				indexObjectType++;
				
			}while (mibTextCopy.charAt(indexObjectType) == ' '|| 
					mibTextCopy.charAt(indexObjectType) == '\n'||
					mibTextCopy.charAt(indexObjectType) == '\t'||
					mibTextCopy.charAt(indexObjectType) == '\r');
			
			if(mibTextCopy.charAt(indexObjectType) == ':'){
				indexObjectType = mibTextCopy.indexOf("IDENTIFIER");
				String temp = "";
				do{
					indexObjectType--;
					// Collects only the letters of OBJECT and whitespace while walking backwards.
					// This matches "OBJECT IDENTIFIER" with any spacing and stops at any other
					// character.
					if(	mibTextCopy.charAt(indexObjectType) == 'O' ||
						mibTextCopy.charAt(indexObjectType) == 'B' ||
						mibTextCopy.charAt(indexObjectType) == 'J' ||
						mibTextCopy.charAt(indexObjectType) == 'E' ||
						mibTextCopy.charAt(indexObjectType) == 'C' ||
						mibTextCopy.charAt(indexObjectType) == 'T'||
						mibTextCopy.charAt(indexObjectType) == ' '||
						mibTextCopy.charAt(indexObjectType) == '\n'||
						mibTextCopy.charAt(indexObjectType) == '\t'||
						mibTextCopy.charAt(indexObjectType) == '\r'){
						temp =   mibTextCopy.charAt(indexObjectType)+temp;
					}else{
						break;
					}
				}while(temp.indexOf("OBJECT") ==-1);
				
				// The index now sits on the O of OBJECT, so the name search below starts just
				// before the keyword.
				if(temp.indexOf("OBJECT")!= -1){
					do{
						indexObjectType--;
					}while (mibTextCopy.charAt(indexObjectType) == ' '|| 
							mibTextCopy.charAt(indexObjectType) == '\t'||
							mibTextCopy.charAt(indexObjectType) == '\n'||
							mibTextCopy.charAt(indexObjectType) == '\r');
					int nameEndIndex = indexObjectType+1;
					do{
						indexObjectType--;
					}while (mibTextCopy.charAt(indexObjectType)	!= '\n');
					String[] tabTemp = mibTextCopy.substring(indexObjectType, nameEndIndex).replaceAll("\t", "").replaceAll("\n", "").replaceAll("\r", "").split(" ");
					String name = "";
					boolean comentTest = false;
					for(int i=0;i<tabTemp.length;i++){
						// Unlike the OBJECT-TYPE pass, only "--" excludes a line here.
						if(tabTemp[i].indexOf("--")!= -1){
							comentTest = true;
							break;
						}else{
							name = tabTemp[i].replaceAll("\t", "").replaceAll("\n", "").replaceAll("\r", "");
						}
					}
					
					if(!comentTest){
						mibTextCopy = mibTextCopy.substring(mibTextCopy.indexOf("IDENTIFIER")+10);
						
						mibTextCopy = mibTextCopy.substring(mibTextCopy.indexOf(":")+1);
						mibTextCopy = mibTextCopy.substring(mibTextCopy.indexOf(":")+1);
						mibTextCopy = mibTextCopy.substring(mibTextCopy.indexOf("=")+1);
						mibTextCopy = mibTextCopy.substring(mibTextCopy.indexOf("{")+1);
						
						String[] rootTemp = mibTextCopy.substring(0, mibTextCopy.indexOf("}")).split(" ");
						String[] root = new String[2];
						
						int index = 0;
						for(int i=0;i<rootTemp.length;i++){
							if(!rootTemp[i].replaceAll(" ", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\r", "").equals("")){
								if(index<2){
									root[index] = rootTemp[i];
									index++;
								}
							}
						}
						if((!name.startsWith("--"))&&(!name.equals(""))){
							String[] data = {name,root[0],root[1]};
							obIdAl.add(data);
						}
					}else{
						mibTextCopy = mibTextCopy.substring(mibTextCopy.indexOf("IDENTIFIER")+10);
					}
				}else{
					mibTextCopy = mibTextCopy.substring(mibTextCopy.indexOf("IDENTIFIER")+10);
				}
			}else{
				mibTextCopy = mibTextCopy.substring(mibTextCopy.indexOf("IDENTIFIER")+10);
			}
		}while(mibTextCopy.indexOf("IDENTIFIER") !=-1);
		
		return obIdAl;
	}
	
	
	
	
	/**
	 * One tree node: objectNo is its number under its parent as text, and leafNames holds its
	 * children's names. The constructor stores the given Vector itself.
	 */
	class MibObject{
		private String objectNo;
		private Vector<String> leafNames = null;
		
		public MibObject(String no,Vector<String> leafs){
			objectNo = no;
			leafNames = leafs;
		}
		public void addObjectLeafs(String leaf){
			leafNames.add(leaf);
		}
		public String getObjectNo(){
			return objectNo;
		}
		public Vector<String> getObjectLeafs(){
			return leafNames;
		}
	}
	
	/**
	 * Turns a dotted numeric OID into a string of names. It descends from the enterprises entry to
	 * the child whose number matches each OID part. Once a node has no children, the remaining
	 * numbers are appended as they are. For example, with enterprises -> acme(9999) -> prod(1) and
	 * prod childless, ".1.3.6.1.4.1.9999.1.2.0" gives ".acme.prod.2.0".
	 */
	public String resolveOid(String oid){
		String oidName = "";
		String enterpriseStart = ".1.3.6.1.4.1.";
		
		// Any OID outside the enterprise subtree is returned unchanged.
		if(oid.startsWith(enterpriseStart)){
			oid = oid.replaceFirst(enterpriseStart, "");
			String[] numbers = oid.split("\\.");
			String key = "enterprises";
			for(int i=0;i<numbers.length;i++){
				MibObject o = oidsMap.get(key);
				Vector<String> leafs = o.getObjectLeafs();
				if(leafs.size()!=0){
					for(int j=0;j<leafs.size();j++){
						String tempKey = leafs.get(j);
						MibObject tempO = oidsMap.get(tempKey);
						// When no child matches, nothing is appended and key stays put, so that
						// number is dropped and the next number is matched against the same
						// children.
						if(tempO.getObjectNo().equals(numbers[i])){
							key=tempKey;
							oidName += "."+tempKey;
							break;
						}
					}
				}else{
					oidName += "."+numbers[i];
				}
			}
			return oidName;
		}else{
			return oid;
		}
	}
}
