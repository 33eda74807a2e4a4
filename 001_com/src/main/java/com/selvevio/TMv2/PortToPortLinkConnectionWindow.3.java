package com.selvevio.TMv2;

import com.selvevio.log.NmpLogManager;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Maps a point on a device image to a port. Every known image name has a fixed table of hit
 * rectangles. A click is resolved to the index of the first rectangle containing it, optionally
 * translated through a list of 1-based ifIndex values.
 */
public class PortToPortLinkConnectionWindow 
{
	/**
	 * Returns the port hit rectangles {x, y, width, height} for the given device image,
	 * or null if the image is not known.
	 */
	public static Integer[][] getDeviceImagePortMap(String deviceImage)
	{
		// Stays null when no name below matches, and callers must handle that. Names are compared
		// exactly and case-sensitively, except in the 7027 branch. deviceImage must not be null,
		// because equals is called on it.
		Integer[][] ports = null;
		
		// Each row is {x, y, width, height} in image pixels, and a row's position in its table is
		// the port index returned by the hit test. Reordering rows renumbers the ports. Names
		// joined by || share one table.
		if(deviceImage.equals("bg5324_1.gif") || deviceImage.equals("bg5331_1.gif"))
		{
			Integer[][] temp_ports = 
			{
				{175, 52, 65, 38},
				{263, 52, 65, 38},
				{175, 136, 65, 38},
				{263, 136, 65, 38},
				{0, 0, 146, 187},
				{544, 0, 146, 187}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg5324_2.gif") || deviceImage.equals("bg5331_2.gif"))
		{
			Integer[][] temp_ports = 
			{
				{256, 18, 38, 65},
				{256, 106, 38, 65},
				{172, 18, 38, 65},
				{172, 106, 38, 65},
				{0, 0, 146, 187},
				{544, 0, 146, 187}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg5324_3.gif"))
		{
			// Rows run right to left here, so index 0 is the rectangle at x 519.
			Integer[][] temp_ports = 
			{
				{519, 159, 65, 53},
				{454, 159, 65, 53},
				{389, 159, 65, 53},
				{324, 159, 65, 53},
				{239, 159, 65, 53},
				{139, 173, 65, 38}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg5313_1.gif"))
		{
			Integer[][] temp_ports = 
			{
				{175, 121, 65, 38},
				{263, 121, 65, 38},
				{364, 121, 65, 38},
				{452, 121, 65, 38},
				{0, 0, 146, 187},
				{544, 0, 146, 187}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg5313_2.gif"))
		{
			Integer[][] temp_ports = 
			{
				{376, 18, 38, 65},
				{376, 106, 38, 65},
				{187, 18, 38, 65},
				{187, 106, 38, 65},
				{0, 0, 146, 187},
				{544, 0, 146, 187}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg5313_2.gif"))
		{
			Integer[][] temp_ports = 
			{
				{376, 18, 38, 65},
				{376, 106, 38, 65},
				{187, 18, 38, 65},
				{187, 106, 38, 65},
				{0, 0, 146, 187},
				{544, 0, 146, 187}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg1409_1.png"))
		{
			Integer[][] temp_ports = 
			{
				{406, 210, 65, 53},
				{341, 210, 65, 53},
				{276, 210, 65, 53},
				{211, 210, 65, 53},
				{131, 210, 65, 53},
				{61, 225, 65, 38}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg1409_2.png"))
		{
			Integer[][] temp_ports = 
			{
				{406, 240, 65, 53},
				{341, 240, 65, 53},
				{276, 240, 65, 53},
				{211, 240, 65, 53},
				{131, 240, 65, 53},
				{58, 255, 65, 38}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg5335_1.png"))
		{
			Integer[][] temp_ports = 
			{
				{182, 138, 65, 38},
				{269, 138, 65, 38},
				{358, 138, 65, 38},
				{445, 138, 65, 38},
				{61, 6, 65, 38},
				{572, 6, 65, 38}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg5335_2.png"))
		{
			Integer[][] temp_ports = 
			{
				{214, 106, 38, 65},
				{214, 18, 38, 65},
				{482, 107, 38, 65},
				{482, 18, 38, 65},
				{56, 117, 38, 65},
				{578, 76, 38, 65}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("7032_1.png") || deviceImage.equals("7032_2.png"))
		{
			Integer[][] temp_ports = 
			{	
				{158, 188, 27, 31},
				{204, 28, 27, 31},
				{204, 59, 27, 31},
				{204, 90, 27, 31},
				{204, 121, 27, 31},
				{204, 157, 27, 31},
				{204, 188, 27, 31},
			};
			ports = temp_ports;
		}
		else if(deviceImage.indexOf("7027_1.png") != -1 || deviceImage.indexOf("7027_2.png") != -1)
		{
			Integer[][] temp_ports = 
			{
				{196, 188, 27, 31},
				{242, 28, 27, 31},
				{242, 59, 27, 31},
				{242, 90, 27, 31},
				{242, 121, 27, 31},
				{242, 157, 27, 31},
				{242, 188, 27, 31},
				{281, 28, 27, 31},
				{281, 59, 27, 31},
				{281, 90, 27, 31},
				{281, 121, 27, 31},
				{281, 157, 27, 31},
				{281, 188, 27, 31},
			};
			// Start from the 13 fixed rectangles. Module rectangles are only ever appended after
			// them, so the fixed ports always keep indices 0 to 12.
			Integer[][] common_array=temp_ports;
			// Two columns six high, at x 22 and 61 with the same y values as E6P. The x values are
			// relative to the module start and get lastXPos added.
			int[][] portCoordinates_E12P=
				{
					{22, 28},
					{22, 59},
					{22, 90},
					{22, 121},
					{22, 157},
					{22, 188},
					{61, 28},
					{61, 59},
					{61, 90},
					{61, 121},
					{61, 157},
					{61, 188},
				};
			int[][] portCoordinates_E6P=
					{
						{22, 28},
						{22, 59},
						{22, 90},
						{22, 121},
						{22, 157},
						{22, 188},
					};
			// Each E6P/E12P module named in the image string is placed to the right of the previous one
			int lastXPos=323;
			// offset keeps its value from one token to the next. It starts at 0, so the first
			// token (the image name itself) matches neither module and moves lastXPos by 0.
			int offset=0;
			try
			{
				// split takes a regular expression, so "+" has to be escaped. A string without "+"
				// yields a single token, and no module rectangles are added.
				String modules[] = deviceImage.split("\\+");
				if(modules!=null)
				{
					for(int i=0; i<modules.length; i++)
					{
						// Stays null for any token other than exactly "E6P" or "E12P", so such a
						// token adds no rectangles.
						Integer[][] portCoordinates=null;
						if(modules[i].equals("E6P"))
						{
							offset=68;
							// Sized to the 6 rows of portCoordinates_E6P. The row count here and
							// in the template must agree, or the copy loop throws and the catch
							// below ends module processing.
							portCoordinates = new Integer[6][4]; 
							for(int p=0; p<portCoordinates_E6P.length; p++)
							{
								portCoordinates[p][0]=portCoordinates_E6P[p][0]+lastXPos;
								portCoordinates[p][1]=portCoordinates_E6P[p][1];
								// Module rectangles use the same 27 x 31 size as the base 7027
								// entries. Only x is shifted; y is taken from the template
								// unchanged.
								portCoordinates[p][2]=27;
								portCoordinates[p][3]=31;
							}
						}
						else if(modules[i].equals("E12P"))
						{
							offset=103;
							// Sized to the 12 rows of portCoordinates_E12P. The same agreement
							// with the template applies as for E6P.
							portCoordinates = new Integer[12][4]; 
							for(int p=0; p<portCoordinates_E12P.length; p++)
							{
								portCoordinates[p][0]=portCoordinates_E12P[p][0]+lastXPos;
								portCoordinates[p][1]=portCoordinates_E12P[p][1];
								portCoordinates[p][2]=27;
								portCoordinates[p][3]=31;
							}
						}
						// An E6P advances by 68 pixels and an E12P by 103. Any other token moves
						// by whatever offset the last module left, which is 0 before the first
						// module.
						lastXPos=lastXPos+offset;
						// The cast to Integer[][] holds because addAll keeps the runtime component
						// type of the first array. A null portCoordinates appends nothing.
						// Rectangles are appended in token order, so after the 13 base entries an
						// E6P module takes indices 13 to 18, and a following E12P takes 19 to 30.
						common_array=(Integer[][])ArrayUtils.addAll(common_array, portCoordinates);
					}
				}
			}
			catch(Exception e)
			{
				// Any exception stops adding modules. The rectangles appended so far, at least the
				// 13 base ones, are still returned through common_array.
				NmpLogManager.getLogManager().debugLog(e);
			}
			ports = common_array;
		}
		else if(deviceImage.equals("fg7018_1.gif") || deviceImage.equals("fg7018_3.gif"))
		{
			Integer[][] temp_ports = 
			{
				{217, 42, 53, 65},
				{217, 107, 53, 65},
				{217, 172, 53, 65},
				{217, 237, 53, 65},
				{423, 99, 42, 107}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("fg7018_2.gif") || deviceImage.equals("fg7018_4.gif"))
		{
			Integer[][] temp_ports = 
			{
				{217, 42, 53, 65},
				{217, 107, 53, 65},
				{217, 172, 53, 65},
				{217, 237, 53, 65},
				{423, 99, 42, 107},
				{423, 206, 42, 107}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("fg7014_1.gif"))
		{
			Integer[][] temp_ports = 
			{
				{220, 42, 53, 65},
				{273, 42, 53, 65},
				{220, 107, 53, 65},
				{273, 107, 53, 65},
				{220, 172, 53, 65},
				{273, 172, 53, 65},
				{220, 237, 53, 65},
				{273, 237, 53, 65},
				{474, 98, 42, 107}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("fg7014_2.gif"))
		{
			Integer[][] temp_ports = 
			{
				{220, 42, 53, 65},
				{273, 42, 53, 65},
				{220, 107, 53, 65},
				{273, 107, 53, 65},
				{220, 172, 53, 65},
				{273, 172, 53, 65},
				{220, 237, 53, 65},
				{273, 237, 53, 65},
				{474, 98, 42, 107},
				{474, 206, 42, 107}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("fg7014_3.gif"))
		{
			Integer[][] temp_ports = 
			{
				{220, 42, 53, 65},
				{273, 42, 53, 65},
				{220, 107, 53, 65},
				{273, 107, 53, 65},
				{220, 172, 53, 65},
				{273, 172, 53, 65},
				{220, 237, 53, 65},
				{273, 237, 53, 65},
				{474, 98, 42, 107},
				{474, 206, 42, 107},
				{413, 205, 42, 107}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("fg7014_4.gif"))
		{
			Integer[][] temp_ports = 
			{
				{220, 42, 53, 65},
				{273, 42, 53, 65},
				{220, 107, 53, 65},
				{273, 107, 53, 65},
				{220, 172, 53, 65},
				{273, 172, 53, 65},
				{220, 237, 53, 65},
				{273, 237, 53, 65},
				{478, 116, 38, 65},
				{478, 225, 38, 65},
				{417, 225, 38, 65}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("fg7014_5.gif"))
		{
			Integer[][] temp_ports = 
			{
				{220, 42, 53, 65},
				{273, 42, 53, 65},
				{220, 107, 53, 65},
				{273, 107, 53, 65},
				{220, 172, 53, 65},
				{273, 172, 53, 65},
				{220, 237, 53, 65},
				{273, 237, 53, 65},
				{478, 116, 38, 65}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg7031_1.png"))
		{
			Integer[][] temp_ports = 
			{
				{282, 9, 31, 27},
				{332, 9, 31, 27},
				{363, 9, 31, 27},
				{394, 9, 31, 27},
				{425, 9, 31, 27},
				{462, 9, 31, 27},
				{493, 9, 31, 27},
				{332, 46, 31, 27},
				{363, 46, 31, 27},
				{394, 46, 31, 27},
				{425, 46, 31, 27},
				{462, 46, 31, 27},
				{493, 46, 31, 27},
				{612, 9, 31, 27},
				{643, 9, 31, 27},
				{674, 9, 31, 27},
				{705, 9, 31, 27},
				{742, 9, 31, 27},
				{773, 9, 31, 27},
				{612, 46, 31, 27},
				{643, 46, 31, 27},
				{674, 46, 31, 27},
				{705, 46, 31, 27},
				{742, 46, 31, 27},
				{773, 46, 31, 27}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bgMS453522M.gif"))
		{
			Integer[][] temp_ports = 
			{
				{250, 28, 45, 38},
				{250, 67, 45, 38},
				{295, 28, 45, 38},
				{295, 67, 45, 38},
				{340, 28, 45, 38},
				{340, 67, 45, 38},
				{385, 28, 45, 38},
				{385, 67, 45, 38}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bgMS453490M.gif"))
		{
			Integer[][] temp_ports = 
			{
				{148, 28, 45, 38},
				{148, 66, 45, 38},
				{193, 28, 45, 38},
				{193, 66, 45, 38},
				{238, 28, 45, 38},
				{238, 66, 45, 38},
				{283, 28, 45, 38},
				{283, 66, 45, 38},
				{330, 66, 45, 38},
				{438, 66, 45, 38}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bgMS400834M.png"))
		{
			Integer[][] temp_ports = 
			{
				{364, 11, 31, 27},
				{364, 41, 31, 27},
				{395, 11, 31, 27},
				{395, 41, 31, 27},
				{426, 11, 31, 27},
				{426, 41, 31, 27},
				{457, 11, 31, 27},
				{457, 41, 31, 27},
				{495, 11, 31, 27},
				{495, 41, 31, 27},
				{526, 11, 31, 27},
				{526, 41, 31, 27},
				{557, 11, 31, 27},
				{557, 41, 31, 27},
				{588, 11, 31, 27},
				{588, 41, 31, 27},
				{626, 11, 31, 27},
				{626, 41, 31, 27},
				{657, 11, 31, 27},
				{657, 41, 31, 27},
				{688, 11, 31, 27},
				{688, 41, 31, 27},
				{719, 11, 31, 27},
				{719, 41, 31, 27},
				{758, 18, 31, 20},
				{758, 41, 31, 20},
				{793, 18, 31, 20},
				{793, 41, 31, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("as.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{89, 175, 33, 27},
				{137, 175, 33, 27},
				{185, 175, 33, 27},
				{232, 175, 33, 27},
				{281, 175, 33, 27},
				{327, 175, 33, 27},
				{389, 25, 21, 68}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bs.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{149, 42, 27, 36},
				{189, 42, 27, 36},
				{149, 91, 27, 36},
				{189, 91, 27, 36},
				{149, 139, 27, 36},
				{189, 139, 27, 36},
				{149, 186, 27, 36},
				{189, 186, 27, 36},
				{289, 36, 30, 75},
				{289, 131, 30, 75}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("cs.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{274, 176, 33, 26},
				{226, 176, 33, 26},
				{180, 176, 33, 26},
				{132, 176, 33, 26},
				{387, 24, 32, 70},
				{15, 24, 32, 70}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("c1s.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{183, 45, 23, 35},
				{183, 93, 23, 35},
				{183, 140, 23, 35},
				{183, 188, 23, 35},
				{293, 40, 28, 70},
				{293, 134, 28, 70}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ds.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{274, 176, 33, 26},
				{226, 176, 33, 26},
				{180, 176, 33, 26},
				{132, 176, 33, 26},
				{387, 24, 32, 70}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("es.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{45, 166, 37, 30},
				{93, 166, 36, 30},
				{180, 166, 36, 30},
				{231, 166, 36, 30},
				{336, 43, 32, 74}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("fs.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{44, 166, 36, 30},
				{96, 166, 37, 30},
				{181, 166, 37, 30},
				{233, 166, 37, 30},
				{338, 44, 34, 74}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("gs.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{44, 166, 37, 30},
				{96, 166, 37, 30},
				{181, 166, 37, 30},
				{233, 166, 37, 30},
				{341, 111, 37, 30}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("hs.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{125, 165, 37, 30},
				{175, 166, 37, 30},
				{262, 166, 37, 30},
				{312, 166, 37, 30},
				{421, 100, 37, 30},
				{20, 100, 37, 30}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("is.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{125, 165, 37, 30},
				{175, 166, 37, 30},
				{262, 166, 37, 30},
				{312, 166, 37, 30},
				{414, 79, 32, 74},
				{21, 115, 37, 30}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ks.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{143, 61, 44, 23},
				{217, 61, 44, 23},
				{143, 135, 44, 23},
				{217, 135, 44, 23},
				{61, 50, 37, 88}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("k1s.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{143, 61, 44, 23},
				{217, 61, 44, 23},
				{143, 135, 44, 23},
				{217, 135, 44, 23},
				{70, 74, 23, 44}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("k2s.jpg"))
		{
			Integer[][] temp_ports = 
			{	
				{134, 51, 44, 23},
				{208, 51, 44, 23},
				{134, 125, 44, 23},
				{208, 125, 44, 23},
				{53, 40, 34, 88},
				{478, 62, 23, 44}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ls.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{150, 43, 27, 35},
				{189, 43, 27, 35},
				{150, 90, 27, 35},
				{189, 90, 27, 35},
				{150, 138, 27, 35},
				{189, 138, 27, 35},
				{150, 185, 27, 35},
				{189, 185, 27, 35},
				{348, 36, 30, 72},
				{348, 129, 30, 72}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ms.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{150, 43, 27, 35},
				{189, 43, 27, 35},
				{150, 90, 27, 35},
				{189, 90, 27, 35},
				{150, 138, 27, 35},
				{189, 138, 27, 35},
				{150, 185, 27, 35},
				{189, 185, 27, 35},
				{288, 36, 30, 72}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ns.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{89, 175, 33, 27},
				{137, 175, 33, 27},
				{185, 175, 33, 27},
				{232, 175, 33, 27},
				{281, 175, 33, 27},
				{327, 175, 33, 27},
				{389, 25, 21, 68},
				{16, 25, 21, 68}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("os.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{89, 175, 33, 27},
				{137, 175, 33, 27},
				{185, 175, 33, 27},
				{232, 175, 33, 27},
				{281, 175, 33, 27},
				{327, 175, 33, 27},
				{393, 57, 33, 27}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o1s.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{89, 175, 33, 27},
				{137, 175, 33, 27},
				{185, 175, 33, 27},
				{232, 175, 33, 27},
				{281, 175, 33, 27},
				{327, 175, 33, 27},
				{393, 57, 33, 27},
				{16, 25, 21, 68}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ps.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{66, 42, 27, 36},
				{66, 88, 27, 36},
				{66, 136, 27, 36},
				{66, 183, 27, 36},
				{185, 64, 30, 67}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("qs.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{41, 31, 31, 41},
				{87, 31, 31, 41},
				{41, 86, 31, 41},
				{87, 86, 31, 41},
				{41, 141, 31, 41},
				{87, 141, 31, 41},
				{41, 197, 31, 41},
				{87, 197, 31, 41},
				{40, 255, 23, 36},
				{40, 307, 23, 36}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("rs.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{137, 176, 34, 27},
				{184, 176, 34, 27},
				{232, 176, 34, 27},
				{280, 176, 34, 27},
				{21, 24, 31, 68},
				{392, 44, 34, 27}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ss.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{137, 176, 34, 27},
				{184, 176, 34, 27},
				{232, 176, 34, 27},
				{280, 176, 34, 27},
				{21, 24, 31, 68},
				{388, 24, 31, 68}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ts.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{137, 176, 34, 27},
				{184, 176, 34, 27},
				{232, 176, 34, 27},
				{280, 176, 34, 27},
				{392, 44, 34, 27}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("t1s.jpg"))
		{
			Integer[][] temp_ports =
			{
				{368, 26, 34, 21},
				{321, 26, 34, 21},
				{272, 26, 34, 21},
				{225, 26, 34, 21},
				{130, 26, 34, 21},
				{74, 26, 34, 21}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("a1.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 97, 26, 33},
				{18, 144, 26, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("a2.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 97, 26, 33},
				{19, 147, 17, 23}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("a3.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 97, 26, 33},
				{18, 145, 22, 52}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("b.jpg"))
		{
			Integer[][] temp_ports =
			{
				{19, 25, 26, 33},
				{19, 60, 26, 33},
				{19, 95, 26, 33},
				{19, 130, 26, 33},
				{19, 167, 20, 44}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("d.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 70, 26, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("e.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 43, 24, 31},
				{17, 77, 20, 43},
				{18, 136, 24, 31},
				{17, 170, 20, 43}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("f.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 43, 24, 31},
				{19, 77, 20, 45},
				{18, 136, 24, 31},
				{19, 169, 20, 45}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("f1.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 43, 24, 31},
				{19, 87, 17, 22},
				{18, 136, 24, 31},
				{19, 181, 17, 22}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("f2.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 43, 24, 31},
				{18, 86, 24, 33},
				{18, 136, 24, 31},
				{18, 179, 24, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("f3.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 43, 24, 31},
				{19, 76, 18, 23},
				{18, 136, 24, 31},
				{19, 169, 18, 23}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("f4.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 43, 24, 31},
				{19, 76, 18, 48},
				{18, 136, 24, 31},
				{19, 169, 18, 48}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("g.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 71, 26, 33},
				{18, 109, 26, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("j.jpg"))
		{
			Integer[][] temp_ports =
			{
				{17, 97, 26, 33},
				{17, 149, 19, 43}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("k.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 25, 22, 20},
				{18, 45, 22, 20},
				{18, 65, 22, 20},
				{18, 85, 22, 20},
				{18, 105, 22, 20},
				{18, 125, 22, 20},
				{18, 145, 22, 20},
				{18, 165, 22, 20},
				{18, 190, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("k1.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 15, 22, 20},
				{18, 35, 22, 20},
				{18, 55, 22, 20},
				{18, 75, 22, 20},
				{18, 95, 22, 20},
				{18, 115, 22, 20},
				{18, 135, 22, 20},
				{18, 155, 22, 20},
				{18, 180, 22, 20},
				{18, 200, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("l.jpg"))
		{
			Integer[][] temp_ports =
			{
				{19, 74, 14, 19},
				{19, 109, 14, 19},
				{19, 144, 14, 19},
				{19, 179, 14, 19}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("m.jpg"))
		{
			Integer[][] temp_ports =
			{
				{20, 75, 20, 48},
				{20, 140, 20, 48}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("n.jpg") || deviceImage.equals("n1.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 87, 22, 50},
				{20, 147, 22, 50}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 84, 22, 20},
				{18, 104, 22, 20},
				{18, 188, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o1.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 64, 22, 20},
				{18, 85, 22, 20},
				{18, 119, 22, 20},
				{18, 139, 22, 20},
				{18, 170, 22, 20},
				{18, 189, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o2.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 17, 22, 20},
				{18, 37, 22, 20},
				{18, 64, 22, 20},
				{18, 84, 22, 20},
				{18, 111, 22, 20},
				{18, 131, 22, 20},
				{18, 159, 22, 20},
				{18, 179, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o3.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 17, 21, 20},
				{18, 41, 22, 20},
				{18, 73, 22, 20},
				{18, 93, 22, 20},
				{18, 113, 22, 20},
				{18, 133, 22, 20},
				{18, 167, 22, 20},
				{18, 187, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o4.jpg"))
		{
			Integer[][] temp_ports =
			{
				{20, 16, 21, 20},
				{20, 36, 22, 20},
				{20, 56, 22, 20},
				{20, 76, 22, 20},
				{20, 96, 22, 20},
				{20, 115, 22, 20},
				{20, 135, 22, 20},
				{20, 155, 22, 20},
				{20, 186, 22, 20},
				{20, 206, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o5.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 27, 22, 20},
				{18, 47, 22, 20},
				{18, 68, 22, 20},
				{18, 88, 22, 20},
				{18, 149, 22, 20},
				{18, 169, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o6.jpg"))
		{
			Integer[][] temp_ports =
			{
				{19, 72, 22, 20},
				{19, 92, 22, 20},
				{19, 131, 22, 20},
				{19, 151, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o7.jpg"))
		{
			Integer[][] temp_ports =
			{
				{22, 22, 16, 18},
				{22, 42, 16, 18},
				{22, 62, 16, 18},
				{22, 82, 16, 18},
				{22, 100, 16, 18},
				{22, 120, 16, 18},
				{22, 139, 16, 18},
				{22, 159, 16, 18},
				{22, 178, 16, 18},
				{22, 198, 16, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o8.jpg"))
		{
			Integer[][] temp_ports =
			{
				{32, 37, 17, 18},
				{71, 37, 17, 18},
				{32, 57, 17, 18},
				{71, 57, 17, 18},
				{32, 77, 17, 18},
				{71, 77, 17, 18},
				{32, 96, 17, 18},
				{71, 96, 17, 18},
				{32, 135, 17, 18},
				{71, 135, 17, 18},
				{32, 173, 17, 18},
				{71, 173, 17, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o9.jpg"))
		{
			Integer[][] temp_ports =
			{
				{16, 80, 22, 20},
				{16, 100, 22, 20},
				{16, 120, 22, 20},
				{16, 140, 22, 20},
				{16, 160, 22, 20},
				{16, 180, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o10.jpg"))
		{
			Integer[][] temp_ports =
			{
				{22, 22, 16, 18},
				{22, 42, 16, 18},
				{22, 62, 16, 18},
				{22, 82, 16, 18},
				{22, 139, 16, 18},
				{22, 159, 16, 18},
				{22, 178, 16, 18},
				{22, 198, 16, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("p.jpg"))
		{
			Integer[][] temp_ports =
			{
				{17, 86, 23, 27},
				{17, 150, 23, 27}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("q1.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 90, 20, 50},
				{18, 170, 20, 35}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("q2.jpg"))
		{
			Integer[][] temp_ports =
			{
				{19, 97, 24, 33},
				{17, 165, 26, 26}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("q.jpg"))
		{
			Integer[][] temp_ports =
			{
				{19, 97, 24, 33},
				{19, 146, 20, 24}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("r.jpg"))
		{
			Integer[][] temp_ports =
			{
				{20, 26, 17, 20},
				{24, 57, 14, 23},
				{20, 93, 17, 20},
				{24, 125, 14, 23},
				{20, 160, 17, 20},
				{24, 192, 14, 23}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("s1.jpg"))
		{
			Integer[][] temp_ports =
			{
				{20, 85, 20, 48},
				{20, 150, 20, 48}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("s.jpg"))
		{
			Integer[][] temp_ports =
			{
				{17, 85, 20, 45},
				{17, 150, 20, 45}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("t.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 44, 24, 31},
				{18, 76, 20, 49},
				{18, 168, 20, 49}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("a10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{110, 9, 32, 16},
				{215, 9, 32, 16}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("b10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{155, 10, 22, 18},
				{220, 10, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("c10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{202, 12, 32, 16},
				{39, 44, 22, 18},
				{64, 44, 22, 18},
				{88, 44, 22, 18},
				{186, 44, 22, 18},
				{210, 44, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("e10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{202, 12, 32, 16},
				{39, 44, 22, 18},
				{64, 44, 22, 18},
				{88, 44, 22, 18},
				{113, 44, 22, 18},
				{137, 44, 22, 18},
				{162, 44, 22, 18},
				{186, 44, 22, 18},
				{210, 44, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("e10_2g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{202, 12, 32, 16},
				{110, 12, 32, 16},
				{39, 44, 22, 18},
				{64, 44, 22, 18},
				{88, 44, 22, 18},
				{113, 44, 22, 18},
				{137, 44, 22, 18},
				{162, 44, 22, 18},
				{186, 44, 22, 18},
				{210, 44, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("f10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{202, 12, 32, 16},
				{64, 44, 22, 18},
				{113, 44, 22, 18},
				{162, 44, 22, 18},
				{210, 44, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("g10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{120, 13, 22, 18},
				{144, 13, 22, 18},
				{169, 13, 22, 18},
				{193, 13, 22, 18},
				{218, 13, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("m10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{129, 11, 22, 18},
				{202, 13, 32, 14}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("h10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{53, 13, 22, 18},
				{78, 13, 22, 18},
				{103, 13, 22, 18},
				{127, 13, 22, 18},
				{151, 13, 22, 18},
				{175, 13, 22, 18},
				{200, 13, 22, 18},
				{225, 13, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("n10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{95, 14, 22, 18},
				{120, 14, 22, 18},
				{144, 14, 22, 18},
				{169, 14, 22, 18},
				{193, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{66, 12, 22, 18},
				{196, 12, 32, 16}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("i10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{120, 12, 22, 18},
				{197, 12, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("j10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{40, 13, 22, 18},
				{213, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("u10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{40, 13, 22, 18},
				{213, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("w10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{94, 6, 32, 16},
				{124, 6, 32, 16},
				{179, 6, 32, 16},
				{208, 6, 32, 16}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("l10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{72, 13, 22, 18},
				{121, 14, 22, 18},
				{146, 14, 22, 18},
				{171, 14, 22, 18},
				{196, 14, 22, 18},
				{220, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("l10g_lc.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{72, 13, 22, 18},
				{146, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("p10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{96, 13, 22, 18},
				{121, 14, 22, 18},
				{146, 14, 22, 18},
				{171, 14, 22, 18},
				{196, 14, 22, 18},
				{220, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("q10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{203, 16, 32, 16},
				{97, 16, 32, 16},
				{47, 92, 6, 6},
				{104, 92, 6, 6},
				{162, 92, 6, 6},
				{220, 92, 6, 6},
				{223, 51, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("x10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{224, 24, 22, 18},
				{200, 24, 22, 18},
				{175, 24, 22, 18},
				{152, 24, 22, 18},
				{127, 24, 22, 18},
				{102, 24, 22, 18},
				{224, 47, 22, 18},
				{200, 47, 22, 18},
				{175, 47, 22, 18},
				{152, 47, 22, 18},
				{127, 47, 22, 18},
				{102, 47, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("y10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{227, 83, 22, 18},
				{227, 55, 22, 18},
				{227, 27, 22, 18},
				{203, 83, 22, 18},
				{203, 55, 22, 18},
				{203, 27, 22, 18},
				{179, 83, 22, 18},
				{179, 55, 22, 18},
				{179, 27, 22, 18},
				{155, 83, 22, 18},
				{155, 55, 22, 18},
				{155, 27, 22, 18},
				{128, 83, 22, 18},
				{128, 55, 22, 18},
				{104, 83, 22, 18},
				{104, 55, 22, 18},
				{80, 83, 22, 18},
				{80, 55, 22, 18},
				{56, 83, 22, 18},
				{56, 55, 22, 18},
				{116, 28, 32, 16}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("y_1_10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{227, 83, 22, 18},
				{203, 83, 22, 18},
				{179, 83, 22, 18},
				{155, 83, 22, 18},
				{227, 55, 22, 18},
				{203, 55, 22, 18},
				{179, 55, 22, 18},
				{155, 55, 22, 18},
				{227, 27, 22, 18},
				{203, 27, 22, 18},
				{179, 27, 22, 18},
				{155, 27, 22, 18},
				{128, 83, 22, 18},
				{104, 83, 22, 18},
				{80, 83, 22, 18},
				{56, 83, 22, 18},
				{128, 55, 22, 18},
				{104, 55, 22, 18},
				{80, 55, 22, 18},
				{56, 55, 22, 18},
				{116, 28, 32, 16}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("z10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{62, 8, 22, 18},
				{87, 8, 22, 18},
				{112, 8, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("r10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{62, 8, 22, 18},
				{127, 8, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("s10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{202, 12, 32, 16},
				{100, 12, 32, 16},
				{161, 44, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("t10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{71, 13, 22, 18},
				{121, 14, 22, 18},
				{171, 14, 22, 18},
				{220, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("t_1_10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{54, 13, 22, 18},
				{104, 14, 22, 18},
				{153, 14, 22, 18},
				{202, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("k10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{219, 12, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("msxtp100gagg.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{224, 46, 22, 18},
				{200, 46, 22, 18},
				{175, 46, 22, 18},
				{151, 46, 22, 18},
				{120, 46, 22, 18},
				{96, 46, 22, 18},
				{71, 46, 22, 18},
				{47, 46, 22, 18},
				{107, 17, 22, 18},
				{83, 17, 22, 18},
				{224, 17, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("msxtpcrypto.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{224, 46, 22, 18},
				{200, 46, 22, 18},
				{175, 46, 22, 18},
				{151, 46, 22, 18},
				{120, 46, 22, 18},
				{96, 46, 22, 18},
				{71, 46, 22, 18},
				{47, 46, 22, 18},
				{107, 17, 22, 18},
				{83, 17, 22, 18},
				{224, 17, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("msxtpotdr.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{56, 9, 22, 18},
				{97, 9, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("msxtp200frs02.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{120, 13, 22, 18},
				{145, 13, 22, 18},
				{218, 13, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("mgnt.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{94, 8, 25, 22},
				{123, 8, 25, 22}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("x1.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{191, 20, 18, 30},
				{160, 20, 18, 30},
				{191, 61, 18, 30},
				{160, 61, 18, 30},
				{191, 102, 18, 30},
				{160, 102, 18, 30},
				{191, 143, 18, 30},
				{160, 143, 18, 30},
				{195, 188, 18, 30},
				{195, 338, 18, 30}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("x2.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{191, 20, 18, 30},
				{160, 20, 18, 30},
				{191, 61, 18, 30},
				{160, 61, 18, 30},
				{191, 102, 18, 30},
				{160, 102, 18, 30},
				{191, 143, 18, 30},
				{160, 143, 18, 30},
				{191, 196, 18, 30},
				{160, 196, 18, 30},
				{191, 237, 18, 30},
				{160, 237, 18, 30},
				{191, 278, 18, 30},
				{160, 278, 18, 30},
				{191, 319, 18, 30},
				{160, 319, 18, 30},
				{82, 20, 18, 30},
				{82, 170, 18, 30}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("x3.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{191, 20, 18, 30},
				{160, 20, 18, 30},
				{191, 61, 18, 30},
				{160, 61, 18, 30},
				{191, 102, 18, 30},
				{160, 102, 18, 30},
				{195, 153, 18, 30},
				{195, 303, 18, 30}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("24_front_new.gif"))
		{
			// Indices 0 to 11 are the row at y 20, left to right, and 12 to 23 the row at y 52 at
			// the same x positions.
			Integer[][] temp_ports = 
			{
				{226, 20, 16, 16},
				{279, 20, 16, 16},
				{334, 20, 16, 16},
				{388, 20, 16, 16},
				{456, 20, 16, 16},
				{509, 20, 16, 16},
				{563, 20, 16, 16},
				{617, 20, 16, 16},
				{684, 20, 16, 16},
				{737, 20, 16, 16},
				{792, 20, 16, 16},
				{847, 20, 16, 16},
				//second row
				{226, 52, 16, 16},
				{279, 52, 16, 16},
				{334, 52, 16, 16},
				{388, 52, 16, 16},
				{456, 52, 16, 16},
				{509, 52, 16, 16},
				{563, 52, 16, 16},
				{617, 52, 16, 16},
				{684, 52, 16, 16},
				{737, 52, 16, 16},
				{792, 52, 16, 16},
				{847, 52, 16, 16}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("24_back_new.gif"))
		{
			// Listed right to left: index 0 is at x 699 and index 11 at x 389. The row at y 44
			// repeats the same x positions as indices 12 to 23.
			Integer[][] temp_ports = 
			{
				{699, 16, 24, 15},
				{672, 16, 24, 15},
				{644, 16, 24, 15},
				{617, 16, 24, 15},
				{585, 16, 24, 15},
				{558, 16, 24, 15},
				{531, 16, 24, 15},
				{504, 16, 24, 15},
				{471, 16, 24, 15},
				{444, 16, 24, 15},
				{416, 16, 24, 15},
				{389, 16, 24, 15},
				//second row
				{699, 44, 24, 15},
				{672, 44, 24, 15},
				{644, 44, 24, 15},
				{617, 44, 24, 15},
				{585, 44, 24, 15},
				{558, 44, 24, 15},
				{531, 44, 24, 15},
				{504, 44, 24, 15},
				{471, 44, 24, 15},
				{444, 44, 24, 15},
				{416, 44, 24, 15},
				{389, 44, 24, 15}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("12_front_new.gif"))
		{
			Integer[][] temp_ports = 
			{
				{226, 52, 16, 16},
				{280, 52, 16, 16},
				{334, 52, 16, 16},
				{389, 52, 16, 16},
				{456, 52, 16, 16},
				{509, 52, 16, 16},
				{564, 52, 16, 16},
				{619, 52, 16, 16},
				{686, 52, 16, 16},
				{739, 52, 16, 16},
				{794, 52, 16, 16},
				{848, 52, 16, 16}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("12_back_new.gif"))
		{
			Integer[][] temp_ports = 
			{
				{701, 51, 24, 15},
				{674, 51, 24, 15},
				{646, 51, 24, 15},
				{619, 51, 24, 15},
				{587, 51, 24, 15},
				{560, 51, 24, 15},
				{533, 51, 24, 15},
				{505, 51, 24, 15},
				{473, 51, 24, 15},
				{446, 51, 24, 15},
				{419, 51, 24, 15},
				{391, 51, 24, 15}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("NMS-3.png"))
		{
			Integer[][] temp_ports = 
			{
				{8, 162, 20, 33},
				{8, 197, 20, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("NMS-3_h.png"))
		{
			// Same two ports as NMS-3.png in the same order, with the old y moved to x. For
			// example, {8, 162, 20, 33} becomes {162, 20, 33, 20}, so a port keeps its number on
			// both images.
			Integer[][] temp_ports = 
			{
				{162, 20, 33, 20},
				{197, 20, 33, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("NMS-6.png"))
		{
			Integer[][] temp_ports = 
			{
				{4, 80, 29, 37},
				{4, 118, 29, 37},
				{7, 159, 23, 33},
				{7, 194, 23, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("NMS-6_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{80, 19, 29, 37},
				{118, 19, 29, 37},
				{159, 21, 23, 33},
				{194, 21, 23, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OFX-3.png") || deviceImage.equals("OFX-8.png") || deviceImage.equals("OFX-10.png") || deviceImage.equals("OFC-4.png") || deviceImage.equals("OFC-10.png") || deviceImage.equals("TDM-2.png"))
		{
			Integer[][] temp_ports = 
			{
				{9, 93, 20, 33},
				{9, 128, 20, 33},
				{9, 164, 20, 33},
				{9, 198, 20, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OFX-3_h.png") || deviceImage.equals("OFX-8_h.png") || deviceImage.equals("OFX-10_h.png") || deviceImage.equals("OFC-4_h.png") || deviceImage.equals("OFC-10_h.png") || deviceImage.equals("TDM-2_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{93, 20, 33, 20},
				{128, 20, 33, 20},
				{164, 20, 33, 20},
				{198, 20, 33, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("XCM-2.png") || deviceImage.equals("XCM-3.png"))
		{
			Integer[][] temp_ports = 
			{
				{10, 98, 18, 40},
				{9, 185, 18, 40},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("XCM-2_h.png") || deviceImage.equals("XCM-3_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{98, 22, 40, 18},
				{185, 22, 40, 18},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("FC8.png") || deviceImage.equals("FC8A.png") || deviceImage.equals("FC8X.png"))
		{
			Integer[][] temp_ports = 
			{
				{10, 200, 18, 25},
				{28, 200, 18, 25},
				{10, 151, 18, 25},
				{28, 151, 18, 25},
				{10, 126, 18, 25},
				{28, 126, 18, 25},
				{10, 77, 18, 25},
				{28, 77, 18, 25},
				{10, 51, 18, 25},
				{28, 51, 18, 25},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("FC8_h.png") || deviceImage.equals("FC8A_h.png") || deviceImage.equals("FC8X_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{200, 23, 25, 18},
				{200, 3, 25, 18},
				{151, 23, 25, 18},
				{151, 3, 25, 18},
				{126, 23, 25, 18},
				{126, 3, 25, 18},
				{77, 23, 25, 18},
				{77, 3, 25, 18},
				{51, 23, 25, 18},
				{51, 3, 25, 18},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("B4S.png") || deviceImage.equals("B8D.png") || deviceImage.equals("B8M.png") || deviceImage.equals("FD4.png"))
		{
			Integer[][] temp_ports = 
			{
				{20, 199, 18, 25},
				{20, 137, 18, 25},
				{20, 111, 18, 25},
				{20, 77, 18, 25},
				{20, 50, 18, 25},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("B4S_h.png") || deviceImage.equals("B8D_h.png") || deviceImage.equals("B8M_h.png") || deviceImage.equals("FD4_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{199, 13, 25, 18},
				{137, 13, 25, 18},
				{111, 13, 25, 18},
				{77, 13, 25, 18},
				{50, 13, 25, 18},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("B4X.png"))
		{
			Integer[][] temp_ports = 
			{
				{20, 199, 18, 25},
				{20, 173, 18, 25},
				{20, 137, 18, 25},
				{20, 111, 18, 25},
				{20, 77, 18, 25},
				{20, 50, 18, 25},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("B4X_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{199, 13, 25, 18},
				{173, 13, 25, 18},
				{137, 13, 25, 18},
				{111, 13, 25, 18},
				{77, 13, 25, 18},
				{50, 13, 25, 18},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("DC1.png"))
		{
			Integer[][] temp_ports = 
			{
				{20, 50, 18, 25},
				{20, 77, 18, 25}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("DC1_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{50, 13, 25, 18},
				{77, 13, 25, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OAM-2.png") || deviceImage.equals("OAM-3.png"))
		{
			Integer[][] temp_ports = 
			{
				{10, 204, 18, 25},
				{29, 204, 18, 25}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OAM-2_h.png") || deviceImage.equals("OAM-3_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{204, 23, 25, 18},
				{204, 4, 25, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OPM-2.png"))
		{
			Integer[][] temp_ports = 
			{
				{20, 175, 18, 25},
				{20, 203, 18, 25}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OPM-2_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{175, 13, 25, 18},
				{203, 13, 25, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OSA-1.png"))
		{
			Integer[][] temp_ports = 
			{
				{20, 203, 18, 25}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OSA-1_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{203, 13, 25, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OSM-1.png"))
		{
			Integer[][] temp_ports = 
			{
				{20, 175, 18, 25},
				{20, 203, 18, 25},
				{20, 107, 18, 25},
				{20, 133, 18, 25}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OSM-1_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{175, 13, 25, 18},
				{203, 13, 25, 18},
				{107, 13, 25, 18},
				{133, 13, 25, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("1hu_100g.png"))
		{
			Integer[][] temp_ports = 
			{
				{406, 15, 26, 17},
				{287, 57, 26, 17},
				{325, 57, 26, 17},
				{362, 57, 26, 17},
				{399, 57, 26, 17},
				{437, 57, 26, 17},
				{474, 57, 26, 17},
				{511, 57, 26, 17},
				{549, 57, 26, 17},
				{586, 57, 26, 17},
				{623, 57, 26, 17},
				{661, 57, 26, 17},
				{698, 57, 26, 17}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("MS657308PMX_UTP7608GE.png"))
		{
			Integer[][] temp_ports = 
			{
				{229, 178, 14, 35},
				{229, 222, 14, 35},
				{229, 267, 14, 35},
				{229, 312, 14, 35},
				{229, 368, 14, 35},
				{229, 412, 14, 35},
				{229, 457, 14, 35},
				{229, 502, 14, 35},
				{91, 329, 14, 35},
				{91, 387, 14, 35},
				{91, 445, 14, 35},
				{91, 502, 14, 35}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("MS400980M.png") || deviceImage.equals("MS400981M.png"))
		{
			Integer[][] temp_ports = 
			{
				{248, 30, 21, 14},
				{248, 48, 21, 14},
				{273, 30, 21, 14},
				{273, 48, 21, 14},
				{297, 30, 21, 14},
				{297, 48, 21, 14},
				{320, 30, 21, 14},
				{320, 48, 21, 14},
				{356, 30, 21, 14},
				{356, 48, 21, 14},
				{380, 30, 21, 14},
				{380, 48, 21, 14},
				{404, 30, 21, 14},
				{404, 48, 21, 14},
				{428, 30, 21, 14},
				{428, 48, 21, 14},
				{463, 30, 21, 14},
				{463, 48, 21, 14},
				{487, 30, 21, 14},
				{487, 48, 21, 14},
				{511, 30, 21, 14},
				{511, 48, 21, 14},
				{535, 30, 21, 14},
				{535, 48, 21, 14},
				{583, 30, 20, 14},
				{583, 50, 20, 14},
				{618, 30, 20, 14},
				{618, 50, 20, 14}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("MS400990M.png"))
		{
			Integer[][] temp_ports = 
			{
				{141, 31, 21, 14},
				{141, 49, 21, 14},
				{165, 31, 21, 14},
				{165, 49, 21, 14},
				{189, 31, 21, 14},
				{189, 49, 21, 14},
				{213, 31, 21, 14},
				{213, 49, 21, 14},
				{357, 30, 20, 14},
				{357, 50, 20, 14},
				{381, 30, 20, 14},
				{381, 50, 20, 14},
				{405, 30, 20, 14},
				{405, 50, 20, 14},
				{429, 30, 20, 14},
				{429, 50, 20, 14},
				{466, 30, 20, 14},
				{466, 50, 20, 14},
				{489, 30, 20, 14},
				{489, 50, 20, 14},
				{513, 30, 20, 14},
				{513, 50, 20, 14},
				{537, 30, 20, 14},
				{537, 50, 20, 14},
				{583, 30, 20, 14},
				{583, 50, 20, 14},
				{618, 30, 20, 14},
				{618, 50, 20, 14}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("switch_g7.png"))
		{
			Integer[][] temp_ports = 
			{
				{277, 158, 50, 35},
				{341, 158, 50, 35},
				{406, 158, 50, 35},
				{470, 158, 50, 35},
				{76, 377, 43, 29},
				{125, 377, 43, 29},
				{606, 373, 50, 40}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("switch_g6s.png"))
		{
			Integer[][] temp_ports = 
			{
				{201, 93, 48, 33},
				{262, 93, 48, 33},
				{323, 93, 48, 33},
				{384, 93, 48, 33},
				{505, 297, 48, 33},
				{555, 297, 48, 33}
			};
			ports = temp_ports;
		}

		// The array initializers run on every call, so each caller gets a fresh array and may
		// change it without affecting later calls.
		return ports;
	}

	/**
	 * Returns the port under mousePosition, or -1 when the point hits no rectangle or no table
	 * exists for the image. A non-null portCoordinates replaces the table looked up by name, and
	 * deviceImage is then not read. Without a matching portIfIndexes the result is the rectangle
	 * index; with one it is that entry minus one.
	 */
	private static int getDeviceImagePortNumber(String deviceImage, Integer[][] portCoordinates, Integer[] portIfIndexes, Point mousePosition)
	{
		int portNo = -1;
		
		// A null portCoordinates falls back to the name lookup, which throws if deviceImage is
		// also null.
		Integer[][] ports = (portCoordinates==null ? getDeviceImagePortMap(deviceImage) : portCoordinates);

		if(ports != null)
		{
			for(int i=0; i<ports.length; i++)
			{
				// SWT's contains includes the left and top edges and excludes the right and bottom
				// ones. For example, {175, 52, 65, 38} covers x 175 to 239 and y 52 to 89.
				if(new Rectangle(ports[i][0], ports[i][1], ports[i][2], ports[i][3]).contains(mousePosition))
				{
					portNo = i;
					// The first hit wins, so where rectangles overlap, the one listed earlier gets
					// the click.
					break;
				}
			}
		}
		
		// portNo != -1 can only hold when ports was not null, which keeps ports.length from
		// throwing. The translation needs exactly one entry per rectangle. With any other length
		// the raw rectangle index is returned unchanged.
		if(portNo != -1 && portIfIndexes != null && portIfIndexes.length == ports.length)
		{
			// portIfIndexes holds 1-based values and the result is 0-based. Example: a hit on
			// rectangle 2 with portIfIndexes {5, 6, 7} returns 6. A null entry throws when
			// unboxed.
			portNo = portIfIndexes[portNo] - 1;
		}

		return portNo;
	}
	
	/**
	 * Inverse of the translation in getDeviceImagePortNumber: finds the rectangle index whose
	 * entry equals ifIndex + 1. Example: ifIndex 4 with {5, 6, 7} gives 0. Returns -1 when no
	 * entry matches. portIfIndexes must not be null, since its length is read unconditionally.
	 */
	private static int getDeviceImagePortTableIndex(int ifIndex, Integer[] portIfIndexes)
	{
		int portIndex = -1;

		for(int i=0; i< portIfIndexes.length; i++)
		{
			// Comparing an Integer with an int unboxes it, so this compares values, not object
			// identity. A null entry throws here. If a value appears twice, the first index is
			// returned.
			if(portIfIndexes[i] == ifIndex+1)
			{
				portIndex = i;
				break;
			}
		}
		return portIndex;		
	}

}
