package com.selvevio.TMv2;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;
import java.io.IOException;
import java.io.InputStream;
import org.eclipse.swt.graphics.Image;

public class TopologyManager  {

	int pos_x = 0;
	int pos_y = 0;

	/**
	 * Starts at -255 so that the first call never matches a real size and always loads the icons.
	 */
	private int current_icon_size = -255;

	private Image updateMapImg = null,loadBgImg, removeBgImg, removeBgImgDis, hideBgImg, hideBgImgDis,
			grayBgImg, grayBgImgDis, hideLabels = null, 
			zoomInImg = null, zoomOutImg = null, zoom11Img = null, zoomFitImg = null,
			printImg = null, screenImg = null, 
			unallocatedElementsImg = null, unallocatedElementsImgDis = null,  
			deleteMap = null;

	/**
	 * Loads every toolbar icon for the given size and replaces the previous set. This class owns
	 * the images and must dispose them.
	 */
	private void initTollbarIcons(int icon_size) {

		// Calling again with the same size does nothing, so the current images are not disposed
		// and reloaded.
		if(current_icon_size==icon_size){
			return;
		}

		current_icon_size = icon_size;
		
		String res_str = "";
		
		// Only 32 uses the base file names. Every other size, including 16, 24 or 48, loads the
		// "_16" files, for example "update_16.png".
		if(icon_size==32){
			res_str = "";
		}else{
			res_str = "_16";
		}

		try {

			// SWT images hold native resources that garbage collection does not free, so the old
			// image is disposed before its field is replaced.
			if (updateMapImg != null && !updateMapImg.isDisposed()) {
				updateMapImg.dispose();
			}

			InputStream is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/update"+res_str+ ".png");
			// The stream is null when the resource is not on the classpath. In that case the field
			// is not reassigned.
			if (is != null) {
				updateMapImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (loadBgImg != null && !loadBgImg.isDisposed()) {
				loadBgImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/image_open"+res_str+".png");
			if (is != null) {
				loadBgImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (removeBgImg != null && !removeBgImg.isDisposed()) {
				removeBgImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/image_remove"+res_str+".png");
			if (is != null) {
				removeBgImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (removeBgImgDis != null && !removeBgImgDis.isDisposed()) {
				removeBgImgDis.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/image_remove"+res_str+"_dis.png");
			if (is != null) {
				removeBgImgDis = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (hideBgImg != null && !hideBgImg.isDisposed()) {
				hideBgImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/image_hide"+res_str+".png");
			if (is != null) {
				hideBgImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (hideBgImgDis != null && !hideBgImgDis.isDisposed()) {
				hideBgImgDis.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/image_hide"+res_str+"_dis.png");
			if (is != null) {
				hideBgImgDis = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (grayBgImg != null && !grayBgImg.isDisposed()) {
				grayBgImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/image_color"+res_str+".png");
			if (is != null) {
				grayBgImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (grayBgImgDis != null && !grayBgImgDis.isDisposed()) {
				grayBgImgDis.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/image_color"+res_str+"_dis.png");
			if (is != null) {
				grayBgImgDis = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (hideLabels != null && !hideLabels.isDisposed()) {
				hideLabels.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/bookmark"+res_str+".png");
			if (is != null) {
				hideLabels = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (zoomInImg != null && !zoomInImg.isDisposed()) {
				zoomInImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/zoom_in"+res_str+".png");
			if (is != null) {
				zoomInImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (zoomOutImg != null && !zoomOutImg.isDisposed()) {
				zoomOutImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/zoom_out"+res_str+".png");
			if (is != null) {
				zoomOutImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (zoomFitImg != null && !zoomFitImg.isDisposed()) {
				zoomFitImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/map_fit"+res_str+".png");
			if (is != null) {
				zoomFitImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (zoom11Img != null && !zoom11Img.isDisposed()) {
				zoom11Img.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/map_orig"+res_str+".png");
			if (is != null) {
				zoom11Img = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (printImg != null && !printImg.isDisposed()) {
				printImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/print"+res_str+".png");
			if (is != null) {
				printImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (screenImg != null && !screenImg.isDisposed()) {
				screenImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/print_screen"+res_str+".png");
			if (is != null) {
				screenImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (deleteMap != null && !deleteMap.isDisposed()) {
				deleteMap.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/map_delete"+res_str+".png");
			if (is != null) {
				deleteMap = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (unallocatedElementsImg != null
					&& !unallocatedElementsImg.isDisposed()) {
				unallocatedElementsImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/add_device"+res_str+".png");
			if (is != null) {
				unallocatedElementsImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (unallocatedElementsImgDis != null
					&& !unallocatedElementsImgDis.isDisposed()) {
				unallocatedElementsImgDis.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/add_device"+res_str+"_dis.png");
			if (is != null) {
				unallocatedElementsImgDis = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

		} catch (IOException e) {
			// Only close() throws IOException here. An IOException ends the method, so icons after
			// that point are not reloaded, and the new size stays recorded.
			NmpLogManager.getLogManager().debugLog(e);
		}

	}

	
}
