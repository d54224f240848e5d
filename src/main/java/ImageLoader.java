import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Loads, stores and draws images, either single PNG files or images packed
* in a .msr archive, and draws text with a bitmap font.
*/
public class ImageLoader{
    /**
     * Load or draw failures are silently ignored.
     */
    public static void drawPng(String imageName, Graphics g, int x, int y)
    {
		String name = "/" + imageName + ".png";
		Image myimage = null;
		try {
            myimage = Image.createImage(name);
			g.drawImage(myimage, x, y, Graphics.TOP|Graphics.LEFT);
		}
			catch (Exception e) {}
        
    }

	public static void drawPngCentered(String imageName, Graphics g, int x, int y)
    {
		String name = "/" + imageName + ".png";
		Image myimage = null;
		try {
            myimage = Image.createImage(name);
			// x and y give the image center.
			g.drawImage(myimage, x, y, Graphics.HCENTER|Graphics.VCENTER);
		}
			catch (Exception e) {}
        
    }

	/** Array to store loaded images, indexed from 0 */
	public Image images[] = new Image[37]; 
	public String image_names[] = new String[37];
	public int iW,iH;
	public Image stored_img = null;
	public Image font = null;

	public ImageLoader(){
		for(int i=0;i<37;++i){
			// An empty name marks a free slot for findFreeSlot and findImageSlot.
			image_names[i]="";
		}
		try {
			font = Image.createImage("/ascii.png");
		}
			catch (Exception e) {}
	}

	public void unloadImage(String imageName)
	{
		int slot = findImageSlot(imageName);
		if(slot==-1){return;}
		image_names[slot] = "";
		images[slot] = null;
	}

	public void drawText(Graphics g, int x, int y, String text)
	{
		int i,b;
        char chr;
		for(i=0; i < text.length(); ++i){
			chr = text.charAt(i);
			// Only characters from '0' (48) to 'z' (122) are drawn; others leave a blank 4 pixel
			// cell.
			if(chr<48 || chr>122){continue;}
			b = chr-48;
			// The font strip has 3 pixel glyphs in character order. The clip shows one glyph, and
			// the image is shifted left by b*3 pixels. For example, 'A' (65) gives b=17 and an
			// offset of 51 pixels.
			g.setClip(x + i*4, y, 3, 8);
			g.drawImage(font, (x + i*4) -(b*3), y, Graphics.TOP|Graphics.LEFT);
		}
		g.setClip(0,0,128,114);
	}

	public void drawTextCentered(Graphics g, int x, int y, String text)
	{
		int i,b;
		char chr;
		// Each character takes 4 pixels, so 5 characters start 10 pixels left of x.
		int start = x - (text.length()*4)/2;
		for(i=0; i < text.length(); ++i){
			chr = text.charAt(i);
			if(chr<48 || chr>122){continue;}
			b = chr-48;
			g.setClip(start + i*4, y, 3, 8);
			g.drawImage(font, (start + i*4) -(b*3), y, Graphics.TOP|Graphics.LEFT);
		}
		g.setClip(0,0,128,114);
	}

	public void drawImage(String imageName, Graphics g, int x, int y)
	{
		int slot = findImageSlot(imageName);
		if(slot>=0){
			g.drawImage(images[slot], x, y, Graphics.HCENTER|Graphics.VCENTER);
		}
		else{
			System.out.println("Ooops .. Error reading file "+imageName);
		}
	}

	public void drawImageSized(String imageName, Graphics g, int x, int y)
	{
		int slot = findImageSlot(imageName);
		if(slot>=0){
			g.drawImage(images[slot], x, y, Graphics.TOP|Graphics.LEFT);
			iW = images[slot].getWidth();
			iH = images[slot].getHeight();
		}
		else{
			System.out.println("Ooops .. Error reading file "+imageName);
		}
	}

	/** Loads the given PNG into a free slot unless it is already loaded.
    */
    public void loadImage(String imageName)
    {
		if(findImageSlot(imageName)>=0){
			return;
		}
		// If all 37 slots are used, this returns -1 and the store below throws, which the catch
		// only logs.
		int slot = findFreeSlot();
        String name = "/" + imageName + ".png";

        try
        {
            images[slot] = Image.createImage(name);
			image_names[slot] = imageName;
        }
        catch (Exception e)
        {
			System.out.println("Ooops .. Error Loading file "+name);
        }
    }

	public void drawLoadingBar(Graphics g, int i, int iAmount){
		g.setClip(0,0,128, 114);
		g.setColor(0xDB00);
		int progress = i%iAmount;
		// Exact multiples show as a full bar rather than an empty one. For example, i=24 with
		// amount 24 gives progress 24 and a width of 120.
		if(progress==0 && i!=0){progress=iAmount;}
		g.fillRect(4,55,(progress*120)/iAmount,8);
		ImageLoader.drawPng("loadingBar",g,4,55);
		g.setColor(0);
		g.fillRect(2,66,124,3);
		g.setColor(0xFFD700);
		g.drawLine(4 + (progress*120)/iAmount,66, 4 + (progress*120)/iAmount,66);
		g.drawLine(3 + (progress*120)/iAmount,67, 5 + (progress*120)/iAmount,67);
		g.drawLine(2 + (progress*120)/iAmount,68, 6 + (progress*120)/iAmount,68);
	}

    public int findFreeSlot()
    {
		for(int i=0; i<37; ++i){
			if(image_names[i].compareTo("")==0){return i;}
		}
        return -1;
    }
	/** LUT containing the offsets of each individual image in the archive */
	public int offsets[] = null;
	/** Current read position in the archive.
	* Reading forward only skips bytes; going back re-opens the stream. */
	public int stream_pos = 0;
	/** File name of the archive (stored so it can be re-opened) */
	public String file_name;
	/** Input stream used to read the contents of the archive */
	public InputStream in;

	/** Reads an image from the archive and stores it under the given name in the given slot.
	*/
	public void storeImage(int iLoad, int slot, String imageName)
	{
		image_names[slot] = imageName;
		images[slot] = null;
		images[slot] = readImage(iLoad);
	}
	/** Reads the image with the given index from the archive.
	 * @return the decoded image
	*/
	public Image readImage(int iLoad)
	{
		// Entry n covers bytes offsets[n] up to offsets[n+1], so the table holds one more offset
		// than there are images.
		byte ptr_blob[] = new byte[(offsets[iLoad + 1] - offsets[iLoad])];
		try
		{
			// The stream only moves forward; reading an earlier entry re-opens the file and skips
			// from the start.
			if (stream_pos <= offsets[iLoad])
			{
				in.skip(offsets[iLoad] - stream_pos);
			}
			else
			{
				in.close();
				in = getClass().getResourceAsStream(file_name);
				in.skip(offsets[iLoad]);
			}
			// A single read may return fewer bytes than the entry size, so the whole entry is read.
			new DataInputStream(in).readFully(ptr_blob);
			stream_pos = offsets[iLoad + 1];
		}
		catch(Exception e){}
		return Image.createImage(ptr_blob, 0, ptr_blob.length);
	}
	
	public int findImageSlot(String imageName){
		for(int i=0; i<37; ++i){
			if(imageName.compareTo(image_names[i])==0){return i;}
		}
		return -1;
	}

	/**
	 * Reads 4 bytes from the stream and returns the integer value.
	 * The value is stored in reverse byte order (LSB first).
	*/
	public int readInt() throws Exception
	{
		byte data[] = new byte[4];
		new DataInputStream(in).readFully(data);
		// Little-endian: the bytes 01 02 00 00 give 0x0201, which is 513.
		return (0xFF & data[0]) + ((0xFF & data[1]) << 8) + ((0xFF & data[2]) << 16) + ((0xFF & data[3]) << 24);
	}

	/** Opens an input stream to the given archive and reads its header
	*  (number of images and the offset table).
	*/
	public void openStream(String archiveName)
	{
		file_name = "/" + archiveName + ".msr";
		try
		{
			in = getClass().getResourceAsStream(file_name);
			// The header gives the image count, and one more offset is read for the end of the
			// last entry.
			int iAmount = readInt() + 1;
			offsets = new int[iAmount];
			for(int i = 0; i < iAmount; i ++)
			{
				offsets[i] = readInt();
			}
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
		// Image data starts at the first offset, so stream_pos becomes offsets[0] after the header
		// is read.
		stream_pos = offsets[0];
	}


	/** Closes the input stream and frees resources */
	public void closeStream()
	{
		offsets = null;
		try
		{
			in.close();
		}
		catch(Exception e){}
		System.gc();
	}
}
