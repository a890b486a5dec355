/*
 * Holds one photo at two resolutions, the filter settings applied to it, and a background thread
 * that renders both. setSource scales the incoming bitmap so its longer side is imageMaxSize,
 * keeps a quarter-size copy for previews, builds luminance blur maps and starts processPhoto. The
 * setters change adj_ values and drop processStatus back, so the thread renders the preview first
 * and the full resolution after it. processPixels runs every pixel through 1024-entry tables built
 * by genCurves and genCurve, plus per-pixel vignette, fill-light, clarity, colour-intensity and
 * colour-style steps. genBitmap composes the finished full-resolution image with rotation, crop,
 * border and stamp, and toString and parseString save and restore the settings as key=value pairs.
 */
package com.fenrozo.snaptastic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

/*
Image class for holding image, filter values and image processing functions
*/
public class PhotoFactory {
    // Filter adjustment IDs:
    public final static int ADJUSTMENT_BRIGHTNESS=101;
    /**
     * Each ID selects one adj_ field in getFilterValue, setFilterValue and resetFilterValue; with
     * an unknown ID setFilterValue has no effect and the other two return -1.
     */
    public final static int ADJUSTMENT_CONTRAST=102;
    public final static int ADJUSTMENT_TEMPERATURE=103;
    public final static int ADJUSTMENT_TINT=104;
    public final static int ADJUSTMENT_FILL_LIGHT=105;
    public final static int ADJUSTMENT_CLARITY=106;
    public final static int ADJUSTMENT_COMPONENTINTENSITY=107;
    public final static int ADJUSTMENT_BLACKPOINT=108;
    public final static int ADJUSTMENT_WHITEPOINT=109;
    public final static int ADJUSTMENT_VIGNETTING=110;
    public final static int ADJUSTMENT_EXPOSURE=111;
    
    // Status ints:
    public final static int STATUS_ALMOSTLOADED=0;
    /**
     * processStatus moves from -1 through ALMOSTLOADED, LOADED and PREVIEWDONE to DONE as the
     * thread finishes each stage; the filter setters, resetFilterValue and parseString set it back
     * to LOADED when it is higher, so any change restarts rendering from the preview.
     */
    public final static int STATUS_LOADED=1;
    public final static int STATUS_PREVIEWDONE=2;
    public final static int STATUS_DONE=3;
    
    // Processing photo thread status:
    public boolean Running = false;
    
    // Current processing status for preview photo,
    // -1 while no photo is loaded
    public int processStatus=-1;
    
    // Toggle autolevels on finding photos
    public boolean AutoLevels=true;
    
    // Toggle automatic square crop on loading photos
    public boolean AutoCrop=true;
        
    /**
     * Number of quarter turns, kept in 0..3 by rotate(); genBitmap turns the image by
     * adj_rotation*90 degrees.
     */
    private int adj_rotation=0;
    /**
     * When positive, genBitmap adds a 30-pixel nine-patch border on every side, provided a border
     * bitmap is passed in.
     */
    private int adj_border=0;
    /**
     * 1 while cropping is on and 0 when off; getCrop reports it as a boolean.
     */
    private int adj_crop=0;
    /**
     * Crop corners stored as the viewer's crop pixel coordinates divided by the image width or
     * height; setCrop and setViewer multiply them back into pixels.
     */
    private float adj_crop1x=0,adj_crop1y=0;
    private float adj_crop2x=10,adj_crop2y=10;
    /**
     * Pending automatic crop: 16 asks for a centred square on the next DONE cycle, any other
     * positive value only mirrors the first corner, and it is set back to 0 once applied.
     */
    private int autoCropValue=0;
    
    // parameterchanged allows threads to detect changes:
    private boolean parametersChanged=false;
    
    /**
     * Tone settings on the 0..255 slider scale; 128 gives genCurve a zero curve weight for
     * brightness and contrast, and the settings that default to 0 are off at 0.
     */
    private int adj_brightness=128;
    private int adj_contrast=128;
    private int adj_exposure=0;
    
    private int adj_temperature=128;
    private int adj_tint=128;
    
    private int adj_filllight=0;
    private int adj_clarity=0;
    
    private int adj_compintensity=128;
    
    /**
     * Levels cut-offs in the 10-bit curve scale: genCurve sends inputs below adj_blackpoint to 0
     * and inputs above 1023-(255-adj_whitepoint) to 1023.
     */
    private int adj_blackpoint=0;
    private int adj_whitepoint=255;
    
    private int adj_vignetting=0;
    
    /**
     * processPixels applies the colour style while this is above 0, using the col_ gradient tables
     * built from the four packed RGB colours below.
     */
    private int ColourStyleEnabled=0;
    private int adj_colourstylered=0;
    private int adj_colourstylegreen=0;
    private int adj_colourstyleblue=0;
    private int adj_colourstyleblack=0;
    
    /**
     * Used only inside setSource, where it is recycled once scaled.
     */
    private Bitmap sourceBitmap;
    
    /**
     * previewBitmap is quarter size and viewBitmap full size; the thread copies previewPixels and
     * viewPixels into them before handing them to the viewer.
     */
    private Bitmap previewBitmap;
    private Bitmap viewBitmap;
    
    /**
     * Full-resolution size after scaling in setSource; the longer side equals imageMaxSize, and
     * the preview arrays are imageWidth/4 by imageHeight/4.
     */
    private int imageWidth;
    private int imageHeight;
    
    private int imageMaxSize=800;
    
    /**
     * Unprocessed ARGB pixels read back from the scaled bitmaps; processPixels reads these and
     * writes the matching arrays below, which have the same length.
     */
    private int[] previewSourcePixels;
    private int[] viewSourcePixels;
    
    private int[] previewPixels;
    private int[] viewPixels;
    
    /**
     * Per-pixel distance from the image centre scaled to 0..1023, filled by calcVignetteTable on
     * the processing thread.
     */
    private short[] previewSourceVignette;
    private short[] viewSourceVignette;
    
    /**
     * Blurred luminance, at most 252 per pixel before blurring, which fill light and clarity use
     * as the brightness around each pixel.
     */
    private short[] previewSourceBlurMap;
    private short[] viewSourceBlurMap;
    
    /**
     * Decoded from R.drawable.leimakuva in the constructor and drawn near the lower-right corner
     * of every image genBitmap produces.
     */
    private Bitmap leimakuva;
            
    /**
     * While true the thread skips the preview and full-resolution passes, so viewBitmap keeps the
     * source pixels that setShowSourceImage wrote into it.
     */
    boolean showSourceImage=false;
    
    /**
     * Darkest and brightest preview luminance, set in setSource and reused by resetFilterValue for
     * the automatic levels.
     */
    private int lowvalue,highvalue;
    
    public Viewer imageView;
    
    // Main photo processing thread:
    public Thread processPhoto = new Thread() {
        // Polls processStatus every 200 ms until stopProcess clears Running. The blocks are
        // checked in the order PREVIEWDONE, LOADED, ALMOSTLOADED, DONE, so a finished preview
        // waits for the next cycle before the full pass starts, while the DONE handling runs in
        // the same cycle that the full pass completes.
        public void run() {
            log("processPhoto started!...");
            Running = true;
            int shoutcounter=0;
            while (Running) {
                
                // Logs a heartbeat every 21 cycles, roughly every four seconds at 200 ms a cycle.
                if(shoutcounter>20) {
                    log("processPhoto 20 cycles.");
                    shoutcounter=0;
                }
                shoutcounter++;
                
                if(processStatus==STATUS_PREVIEWDONE && !showSourceImage)
                {
                    // Start processing the full resolution photo,
                    // Updating processStatus is relatively threadsafe,
                    // as long as parameters are not changed
                    // during a calculation, and we all avoid
                    // programming racing conditions...
                    parametersChanged=false;
                    log("Calculating full resolution image...");
                    // Reuses the curve tables that genCurves built before the preview; the
                    // full-resolution pass never rebuilds them.
                    processPixels(viewSourcePixels, viewPixels, viewSourceBlurMap, viewSourceVignette);
                    viewBitmap.setPixels(viewPixels, 0, viewBitmap.getWidth(), 0, 0, viewBitmap.getWidth(), viewBitmap.getHeight());
                    // A setter that ran during the pass has set parametersChanged and moved the
                    // status back to LOADED, so the status is left alone here and the preview is
                    // redone next cycle.
                    if(!parametersChanged){
                        processStatus=STATUS_DONE;
                    }
                    log("Processing done.");
                    // The fourth argument is false for this full-resolution image and true for the
                    // preview call below.
                    imageView.setImage(viewBitmap, imageWidth, imageHeight, false, false);
                }
                
                if(processStatus==STATUS_LOADED && !showSourceImage)
                {
                    // Start processing a new preview photo,
                    // Updating processStatus is relatively threadsafe,
                    // as long as parameters are not changed
                    // during a calculation, and we all avoid
                    // programming racing conditions...
                    parametersChanged=false;
                    log("Calculating curves...");
                    // genCurves must run before the preview so that both passes read tables
                    // matching the current adj_ values; it rebuilds only the tables whose inputs
                    // changed.
                    genCurves();
                    log("Calculating preview...");
                    processPixels(previewSourcePixels, previewPixels, previewSourceBlurMap, previewSourceVignette);
                    if(parametersChanged==false){
                        processStatus=STATUS_PREVIEWDONE;
                    }
                    previewBitmap.setPixels(previewPixels, 0, previewBitmap.getWidth(), 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());
                    imageView.setImage(previewBitmap, imageWidth, imageHeight, true, false);
                }
                
                // STATUS_ALMOSTLOADED is set only by setSource once the pixel arrays and blur maps
                // exist; the vignette tables are filled here, and the preview starts on the next
                // cycle.
                if(processStatus==STATUS_ALMOSTLOADED)
                {
                    // Loading of Bitmap is done:
                    // Updating processStatus is relatively threadsafe,
                    // as long as parameters are not changed
                    // during a calculation, and we all avoid
                    // programming racing conditions...
                    log("Almost loaded. Calculating Vignette tables...");
                    calcVignetteTable();
                    processStatus=STATUS_LOADED;
                    log("Loading completed.");
                }
                
                // Runs on every cycle while DONE, so the adj_crop fields keep following the crop
                // set in the viewer and toString saves it.
                if(processStatus==STATUS_DONE)
                {
                    // Processing of photo is done:
                    adj_crop=imageView.crop;
                    adj_crop1x=imageView.crop1x/imageWidth;
                    adj_crop1y=imageView.crop1y/imageHeight;
                    adj_crop2x=imageView.crop2x/imageWidth;
                    adj_crop2y=imageView.crop2y/imageHeight;
                    // Example for autoCropValue 16 on an 800 by 600 image: crop1x becomes 100 and
                    // crop2x 700, and with crop1y at 0 crop2y becomes 600, a centred 600 by 600
                    // square.
                    if(autoCropValue>0){
                        if(autoCropValue==16){
                            if(imageView.imgw>imageView.imgh){
                                imageView.crop1x=(imageView.imgw-imageView.imgh)/2;
                            }
                            else
                            {
                                imageView.crop1y=(imageView.imgh-imageView.imgw)/2; 
                            }
                        }
                                
                        imageView.crop2y=imageView.imgh-imageView.crop1y;
                        imageView.crop2x=imageView.imgw-imageView.crop1x;
                        imageView.crop=1;
                        imageView.checkCrop();
                        autoCropValue=0;
                    }
                    
                }
                
                // The 200 ms sleep sets the polling rate; an interrupt is only printed and the
                // loop carries on.
                try {
                  // Sleep for a while
                  Thread.sleep(200);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
            }
            log("processPhoto ended.");
        }};
    
    // int tables for processed, prepared filtercurves:
    public int[] curve=new int[1024];
    public int[] curve_fill=new int[1024];
    public int[] curve_r=new int[1024];
    public int[] curve_g=new int[1024];
    public int[] curve_b=new int[1024];
    
    /**
     * Colour-style gradients: each entry is a packed 0xRRGGBB colour from genGradient, looked up
     * by a 10-bit channel value.
     */
    public int[] col_r=new int[1024];
    public int[] col_g=new int[1024];
    public int[] col_b=new int[1024];
    
    
    // Constructor, sets ImageView and loads logo Bitmap:
    PhotoFactory(Viewer imgView, Context con, int imageSize){
        // Registers this object on the viewer; imageSize becomes the longer side of every loaded
        // photo.
        log("Creating photoFactory.");
        imageMaxSize=imageSize;
        imageView=imgView;
        imageView.photoFactory=this;
        leimakuva=BitmapFactory.decodeResource(con.getResources(), R.drawable.leimakuva);
    }
    
    // Logging:
    void log(String s){
        Log.d("snaptastic","PHOTOFACTORY: "+s);
    }
    
    // createScaledBitmap, returns null when out of memory
    static Bitmap createScaledBitmap(Bitmap sourceBitmap, int width, int height) {
        // Allocates the target first and returns null if that throws OutOfMemoryError, so callers
        // must check for null. The matrix scales by width/sourceWidth and height/sourceHeight,
        // stretching when the aspect ratios differ, and bitmap filtering smooths the resampling.
        Bitmap tempBitmap=null;
        try{
            tempBitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        }catch(OutOfMemoryError e){
            return tempBitmap;
        }
        
        Canvas tempCanvas = new Canvas(tempBitmap);
        Matrix tempMatrix = new Matrix();
        Paint paint=new Paint();
        paint.setAlpha(-1);
        paint.setFilterBitmap(true);
        tempMatrix.setScale((float)width/sourceBitmap.getWidth(), (float)height/sourceBitmap.getHeight());
        tempCanvas.drawBitmap(sourceBitmap, tempMatrix, paint);
        return tempBitmap;
    }
    
    // Generate photo Bitmap for sharing / saving
    public Bitmap genBitmap(Bitmap borderbitmap){
        // A border is drawn only when adj_border is positive and a border bitmap was passed.
        boolean useBorder=false;
        
        if(adj_border>0){
            useBorder=true;
        }
        if(borderbitmap==null){
            useBorder=false;
        }
        
        // Odd rotations swap width and height; for example an 800 by 600 image at adj_rotation 1
        // is 600 wide and 800 tall once turned.
        int genimgw=(adj_rotation&1)==0 ? imageWidth : imageHeight;
        int genimgh=(adj_rotation&1)==0 ? imageHeight : imageWidth;
        // The whole turned size, for the turn's offsets below
        int turnedw=genimgw, turnedh=genimgh;
        
        RectF croprect=imageView.getCrop();
        
        // The viewer's crop rectangle sets the output size from here on, so genimgw and genimgh no
        // longer hold the turned size.
        genimgw=(int)croprect.width();
        genimgh=(int)croprect.height();
        
        // A border adds 30 pixels on each side, so for example a 600 by 600 crop becomes 660 by
        // 660.
        int outw=genimgw+(useBorder ? 60 :0 );
        int outh=genimgh+(useBorder ? 60 :0 );
        
        Bitmap tempBitmap=null;
        try{
            // Returns null when the output bitmap cannot be allocated.
            tempBitmap = Bitmap.createBitmap(outw,outh,Bitmap.Config.ARGB_8888);
        }catch(OutOfMemoryError e){
            return tempBitmap;
        }
        
        Canvas tempCanvas = new Canvas(tempBitmap);
        Matrix tempMatrix = new Matrix();
        Paint paint = new Paint();

        // preRotate makes the rotation act first; the translation then moves the turned image back
        // into positive coordinates and brings the crop's top-left corner to the origin. At
        // adj_rotation 1 a point (x,y) turns to (-y,x), and adding turnedw brings x back into
        // 0..turnedw. The border offset is post-applied so it comes after all of that.
        tempMatrix.preTranslate( (adj_rotation>0 && adj_rotation<3 ? turnedw : 0 ) - croprect.left, (adj_rotation > 1 && adj_rotation <4 ? turnedh : 0)- croprect.top);
        tempMatrix.preRotate(adj_rotation*90);
        if(useBorder){
            tempMatrix.postTranslate(30,30);
        }
        
        int waitprocessing=0;
        // Waits up to ten 100 ms sleeps, about one second, for the thread to finish the
        // full-resolution pass; if the status is still not DONE the method returns null.
        while(processStatus!=STATUS_DONE && waitprocessing<10){
            waitprocessing++;
            try {
              // Sleep for a while
              Thread.sleep(100);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
        }
        if(processStatus==STATUS_DONE){        
            tempCanvas.drawBitmap(viewBitmap, tempMatrix, paint);
            // The stamp's lower-right corner sits 10 pixels from the crop's right edge and 6 from
            // its bottom, plus the 30-pixel border offset when a border is drawn.
            tempCanvas.drawBitmap(leimakuva, genimgw - leimakuva.getWidth() + (useBorder ? 30 :0 ) -10, genimgh - leimakuva.getHeight()+(useBorder ? 30 :0 )-6, paint);
            
            if(useBorder){
                // The nine-patch is drawn last, over the photo and the stamp, stretched to the
                // full output size.
                NinePatch border=new NinePatch(borderbitmap, borderbitmap.getNinePatchChunk(),null);
                border.draw(tempCanvas, new Rect(0,0,tempCanvas.getWidth(),tempCanvas.getHeight()));
            }
        }
        else{
            tempBitmap=null;
        }
        
        return tempBitmap;
    }
    
    // setSource - load Bitmap from Intent into PhotoFactory, generate preview and view Bitmap,
    // Makes PixeArrays, Vignette tables and Blurmaps
    public void setSource(Bitmap source){
        processStatus=-1;
        
        sourceBitmap=source;
        
        // The longer side becomes imageMaxSize and the other side keeps the aspect ratio,
        // truncated; for example 4000 by 3000 with imageMaxSize 800 gives 800 by 600.
        if(sourceBitmap.getWidth() >= sourceBitmap.getHeight())
        {
            imageWidth=imageMaxSize;
            imageHeight=(int)(imageMaxSize/((double)sourceBitmap.getWidth()/sourceBitmap.getHeight()));
        }
        else
        {
            imageHeight=imageMaxSize;
            imageWidth=(int)(imageMaxSize/((double)sourceBitmap.getHeight()/sourceBitmap.getWidth()));
        }
        
        log("Loading: Scaling bitmap...");
        Bitmap tempBitmap=createScaledBitmap(sourceBitmap, imageWidth, imageHeight);
        // The caller's bitmap is recycled here and cannot be drawn afterwards.
        sourceBitmap.recycle();
        
        log("Loading: Getting pixels...");
        viewSourcePixels=new int[imageWidth*imageHeight];
        tempBitmap.getPixels(viewSourcePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        
        log("Loading: Doing preview...");
        // The preview is a quarter of the full size in each direction, for example 200 by 150 for
        // 800 by 600.
        previewBitmap=Bitmap.createScaledBitmap(tempBitmap, imageWidth/4, imageHeight/4, true);
        tempBitmap.recycle();
        previewSourcePixels=new int[previewBitmap.getWidth()*previewBitmap.getHeight()];
        previewBitmap.getPixels(previewSourcePixels, 0, previewBitmap.getWidth(), 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());
        
        
        log("Loading: Generating blur maps...");
        previewPixels=new int[previewSourcePixels.length];
        previewSourceBlurMap=new short[previewSourcePixels.length];
        
        viewPixels=new int[viewSourcePixels.length];
        viewSourceBlurMap=new short[viewSourcePixels.length];
        
        // One scratch buffer sized for full resolution serves both the full-resolution and the
        // preview blur passes.
        short[] blurtemp=new short[viewSourcePixels.length];
        int t;
        
        for(int i=0;i < viewSourcePixels.length;i++){
            t=viewSourcePixels[i];
            // Luminance from the weights 28, 151 and 76 out of 256 applied to blue, green and red,
            // each product shifted separately, so the largest value is 27+150+75 = 252.
            t=((t&0xFF)*28>>8)+((t>>8&0xFF)*151>>8)+((t>>16&0xFF)*76>>8);
            viewSourceBlurMap[i]=(short)t;
        }
        
        
        lowvalue=255;
        highvalue=0;
        
        // The preview, not the full image, supplies the darkest and brightest luminance used for
        // automatic levels.
        for(int i=0;i < previewSourcePixels.length;i++){
            t=previewSourcePixels[i];
            t=((t&0xFF)*28>>8)+((t>>8&0xFF)*151>>8)+((t>>16&0xFF)*76>>8);
            if(t<lowvalue){
                lowvalue=t;
            }
            if(t>highvalue){
                highvalue=t;
            }
            previewSourceBlurMap[i]=(short)t;
        }
        
        log("levels: low: "+lowvalue+" high: "+highvalue);
        
        // Levels are scaled to the curve's 10-bit range: low 10 and high 240 give blackpoint 40
        // and whitepoint 195, and genCurve's upper cut-off 1023-(255-195) = 963 lies near 240*4 =
        // 960.
        if(AutoLevels){
            adj_blackpoint=lowvalue*4;
            adj_whitepoint=255-((255-highvalue)*4);
        }
        
        // The blur amount grows with the image size: 24 at 800 pixels, and a quarter of that, 6,
        // for the preview, which is a quarter as large.
        int bluramount=(int)((imageMaxSize/800.0)*24);
        
        // Each hblur or vblur pair swaps the map and blurtemp between its second and third
        // arguments, so after the four calls the data ends up back in the map array.
        Blur.hblur(bluramount, viewSourceBlurMap, blurtemp, imageWidth, imageHeight);
        Blur.hblur(bluramount, blurtemp, viewSourceBlurMap, imageWidth, imageHeight);
        Blur.vblur(bluramount, viewSourceBlurMap, blurtemp, imageWidth, imageHeight);
        Blur.vblur(bluramount, blurtemp, viewSourceBlurMap, imageWidth, imageHeight);
        
        Blur.hblur(bluramount/4, previewSourceBlurMap, blurtemp, previewBitmap.getWidth(), previewBitmap.getHeight());
        Blur.hblur(bluramount/4, blurtemp, previewSourceBlurMap, previewBitmap.getWidth(), previewBitmap.getHeight());
        Blur.vblur(bluramount/4, previewSourceBlurMap, blurtemp, previewBitmap.getWidth(), previewBitmap.getHeight());
        Blur.vblur(bluramount/4, blurtemp, previewSourceBlurMap, previewBitmap.getWidth(), previewBitmap.getHeight());
                
        viewBitmap=Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        viewSourceVignette=new short[viewSourcePixels.length]; 
        previewSourceVignette=new short[previewSourcePixels.length];
        // STATUS_ALMOSTLOADED hands the rest of loading to the processing thread. Until here it
        // is -1, so the thread does nothing with half-built arrays.
        processStatus=STATUS_ALMOSTLOADED;
        
        // Thread.start throws IllegalThreadStateException when called a second time, so setSource
        // can run only once per PhotoFactory.
        processPhoto.start();
        
        // The square auto-crop is requested only when no crop value is pending; the thread applies
        // it in the DONE stage.
        if(autoCropValue==0 && AutoCrop){
            autoCropValue=16;
        }
        
    }
    
    // Calculates vignette fill tables
    // Will only run after first Bitmap has been loaded into process / view Bitmaps
    public void calcVignetteTable(){ 
        // dmax is the half-diagonal, 500 for 800 by 600. Full-resolution values start 80 pixels
        // out from the centre, so a corner pixel gets 1023*(500-80)/500 = 859 and the central disc
        // gets 0.
        int dmax=(int)Math.sqrt((double)(imageWidth>>1)*(imageWidth>>1)+(double)(imageHeight>>1)*(imageHeight>>1));
        for(int y=0;y<imageHeight;y++){
            for(int x=0;x<imageWidth;x++){       
                int dx=Math.abs((imageWidth/2)-x);
                int dy=Math.abs((imageHeight/2)-y);
                int t=(int)Math.sqrt(dx*dx+dy*dy)-80;
                if(t<0){t=0;}
                viewSourceVignette[imageWidth*y+x]=(short)(1023*t/dmax);
            }
        }
        // The preview table uses the quarter-size centre and half-diagonal and has no 80-pixel
        // flat zone; for a 200 by 150 preview the centre is (100,75) and dmax is 125.
        dmax=(int)Math.sqrt((double)(imageWidth/8)*(imageWidth/8)+(double)(imageHeight/8)*(imageHeight/8));
        for(int y=0;y<imageHeight/4;y++){
            for(int x=0;x<imageWidth/4;x++){       
                int d=(int)Math.sqrt(Math.abs((imageWidth/8)-x)*Math.abs((imageWidth/8)-x)+Math.abs((imageHeight/8)-y)*Math.abs((imageHeight/8)-y));
                
                // Rows are imageWidth/4 long, matching the preview bitmap's width from setSource.
                previewSourceVignette[imageWidth/4*y+x]=(short)(1023*d/dmax);
            }
        }
    }
    
    // rotate - rotates the stored Photo,
    // we make sure that we don't have rotation states
    // over 3, as we have 4 available rotations,
    // 0,1,2,3,
    public void rotate(){
        // Masking with 3 wraps 4 back to 0, so four calls return to the start; the viewer is
        // turned once per call to stay in step.
        adj_rotation++;
        adj_rotation = adj_rotation & 3;
        imageView.rotate();
    }
    
    // setBorder, sets border attribute of photo
    public void setBorder(int border){
        // Stores the border for genBitmap and toString and asks the viewer to redraw; the
        // processing status is not touched, since the border is added only in genBitmap.
        adj_border=border;
        imageView.border=border;
        imageView.redraw=true;
    }
    
    // getBorder, gets border attribute value
    public int getBorder(){
        return adj_border;
    }
    
    // setCrop
    public void setCrop(boolean value){
        // Turning the crop on restores the saved fractional corners as viewer pixels; for example
        // adj_crop1x 0.125 on an 800-wide image gives crop1x 100.
        if(value){ 
            adj_crop=1;
            imageView.crop=adj_crop;
            
            imageView.crop1x=(int)(adj_crop1x*imageWidth);
            imageView.crop1y=(int)(adj_crop1y*imageHeight);
            imageView.crop2x=(int)(adj_crop2x*imageWidth);
            imageView.crop2y=(int)(adj_crop2y*imageHeight);
            imageView.fitToScreen();
            imageView.checkCrop();
        } else {
            // Turning it off keeps the saved corners, so a later setCrop(true) can restore them.
            adj_crop=0;
            imageView.crop=0;
            imageView.redraw=true;
        }
    }
    
    // getCrop
    public boolean getCrop(){
        return adj_crop>0;
    }
    
    // toString
    public String toString(){
        // Writes every setting as key=value segments joined by ';', the format parseString reads
        // back; the crop corners are written as fractions, so they do not depend on the image's
        // pixel size.
        return "rt="+adj_rotation+";"+
                "bd="+adj_border+";"+
                "cr="+adj_crop+";"+
                "1x="+adj_crop1x+";"+
                "1y="+adj_crop1y+";"+
                "2x="+adj_crop2x+";"+
                "2y="+adj_crop2y+";"+
                "br="+adj_brightness+";"+
                "ct="+adj_contrast+";"+
                "ex="+adj_exposure+";"+
                "tp="+adj_temperature+";"+
                "tt="+adj_tint+";"+
                "fl="+adj_filllight+";"+
                "cl="+adj_clarity+";"+
                "st="+adj_compintensity+";"+
                "bp="+adj_blackpoint+";"+
                "wp="+adj_whitepoint+";"+
                "vn="+adj_vignetting+";"+
                "rr="+adj_colourstylered+";"+
                "gg="+adj_colourstylegreen+";"+
                "bb="+adj_colourstyleblue+";"+
                "xx="+adj_colourstyleblack+";"+
                "co="+ColourStyleEnabled;
    }
    
    // toString, preset version,
    // excludes rotation and adj_crop.
    public String toStringPreset(int autocropvalue){
        // Same format as toString but without rotation, crop, exposure and the black and white
        // points, so parsing a preset leaves those per-photo values as they are.
        return "bd="+adj_border+";"+
                "br="+adj_brightness+";"+
                "ct="+adj_contrast+";"+
                "tp="+adj_temperature+";"+
                "tt="+adj_tint+";"+
                "fl="+adj_filllight+";"+
                "cl="+adj_clarity+";"+
                "st="+adj_compintensity+";"+
                "vn="+adj_vignetting+";"+
                "rr="+adj_colourstylered+";"+
                "gg="+adj_colourstylegreen+";"+
                "bb="+adj_colourstyleblue+";"+
                "xx="+adj_colourstyleblack+";"+
                "co="+ColourStyleEnabled;
    }
    
    // parseString, re-creating photo filters, values and settings from
    // the PhotoFactory.toString()
    public void parseString(String s){
        // Each segment must contain '='; with none, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException, which the catch below does not handle. Keys match
        // case-insensitively and unknown keys are skipped.
        String[] set=s.split(";");
        String name;
        String value;
        int p;
        boolean asetacrop=false;
        int asetaborder=0;
        for(String line : set){
            p=line.indexOf("=");
            name=line.substring(0,p);
            value=line.substring(p+1);
            try {
                  // adj_rotation is set to the parsed value, while the viewer is turned that many
                  // more times from its current state.
                  if(name.equalsIgnoreCase("rt")){
                      adj_rotation=Integer.parseInt(value);   
                      if(adj_rotation==1){
                          imageView.rotate();
                      }
                      if(adj_rotation==2){
                          imageView.rotate();
                          imageView.rotate();
                      }
                      if(adj_rotation==3){
                          imageView.rotate();
                          imageView.rotate();
                          imageView.rotate();
                      }
                  }
                  if(name.equalsIgnoreCase("bd")){
                      asetaborder=Integer.parseInt(value);
                  }
                  // A saved crop is used only when AutoCrop is off; otherwise the square auto-crop
                  // takes its place.
                  if(name.equalsIgnoreCase("cr") && !AutoCrop){
                      if(Integer.parseInt(value)==0){
                          setCrop(false);
                      }else{
                          asetacrop=true;
                          adj_crop=1;
                      }
                  }
                  if(name.equalsIgnoreCase("1x")){
                      adj_crop1x=Float.parseFloat(value);
                  }
                  if(name.equalsIgnoreCase("1y")){
                      adj_crop1y=Float.parseFloat(value);
                  }
                  if(name.equalsIgnoreCase("2x")){
                      adj_crop2x=Float.parseFloat(value);
                  }
                  if(name.equalsIgnoreCase("2y")){
                      adj_crop2y=Float.parseFloat(value);
                  }
                  if(name.equalsIgnoreCase("ac")){
                      autoCropValue=Integer.parseInt(value);
                      asetacrop=true; 
                  }    
                  if(name.equalsIgnoreCase("br")){
                      adj_brightness=Integer.parseInt(value);                    
                  }
                  if(name.equalsIgnoreCase("ct")){
                      adj_contrast=Integer.parseInt(value); 
                  }
                  if(name.equalsIgnoreCase("ex")){
                      adj_exposure=Integer.parseInt(value); 
                  }
                  if(name.equalsIgnoreCase("tp")){
                      adj_temperature=Integer.parseInt(value); 
                  }
                  if(name.equalsIgnoreCase("tt")){
                      adj_tint=Integer.parseInt(value); 
                  }
                  if(name.equalsIgnoreCase("fl")){
                      adj_filllight=Integer.parseInt(value); 
                  }
                  if(name.equalsIgnoreCase("cl")){
                      adj_clarity=Integer.parseInt(value); 
                  }
                  if(name.equalsIgnoreCase("st")){
                      adj_compintensity=Integer.parseInt(value); 
                  }
                  if(name.equalsIgnoreCase("bp")){
                      // A saved black point switches AutoLevels off, so a later setSource keeps
                      // this value instead of computing one.
                      adj_blackpoint=Integer.parseInt(value);
                      AutoLevels=false;
                  }
                  if(name.equalsIgnoreCase("wp")){
                      adj_whitepoint=Integer.parseInt(value);
                  }
                  if(name.equalsIgnoreCase("vn")){
                      adj_vignetting=Integer.parseInt(value);
                  }
                  if(name.equalsIgnoreCase("rr")){
                      adj_colourstylered=Integer.parseInt(value);   
                  }
                  if(name.equalsIgnoreCase("gg")){
                      adj_colourstylegreen=Integer.parseInt(value);   
                  }
                  if(name.equalsIgnoreCase("bb")){
                      adj_colourstyleblue=Integer.parseInt(value);   
                  }
                  if(name.equalsIgnoreCase("xx")){
                      adj_colourstyleblack=Integer.parseInt(value);   
                  }
                  if(name.equalsIgnoreCase("co")){
                      // co comes last in toString's output, so rr, gg, bb and xx are already
                      // parsed when the gradients are rebuilt here.
                      ColourStyleEnabled=Integer.parseInt(value); 
                      if(ColourStyleEnabled>0){
                          setColourStyle(true, adj_colourstylered, adj_colourstylegreen, adj_colourstyleblue, adj_colourstyleblack);
                      }                  
                  }
            }
            // Catch number format exceptions:
            catch (NumberFormatException e) { 
                log("Error parsing string.");
            }
            // Apply crop, AutoCrop takes presidence:
            if(asetacrop && !AutoCrop){
                setCrop(true);
            }
            setBorder(asetaborder);
            imageView.border=adj_border;
            // Dropping the status to LOADED and setting parametersChanged makes the thread redo
            // the preview and stops a pass already running from advancing the status.
            if(processStatus>STATUS_LOADED){
                processStatus=STATUS_LOADED;
            }
            parametersChanged=true;
        }
    }
    
    //////////////////////////////////////////////////////
    ///// Filter methods /////////////////////////////////
    //////////////////////////////////////////////////////
    
    // getFilterValue, gets ints from Photo filters:
    public int getFilterValue(int adjustmentid){
        // Returns -1 for an ID that is not one of the ADJUSTMENT_ constants; the colour-style
        // values and the crop cannot be read here.
        int value=-1;
        switch (adjustmentid) {
            case ADJUSTMENT_BRIGHTNESS:
                value=adj_brightness;
                break;
            case ADJUSTMENT_CONTRAST:
                value=adj_contrast;
                break;
            case ADJUSTMENT_TEMPERATURE:
                value=adj_temperature;
                break;
            case ADJUSTMENT_TINT:
                value=adj_tint;
                break;
            case ADJUSTMENT_FILL_LIGHT:
                value=adj_filllight;
                break;
            case ADJUSTMENT_CLARITY:
                value=adj_clarity;
                break;
            case ADJUSTMENT_COMPONENTINTENSITY:
                value=adj_compintensity;
                break;
            case ADJUSTMENT_BLACKPOINT:
                value=adj_blackpoint;
                break;
            case ADJUSTMENT_WHITEPOINT:
                value=adj_whitepoint;
                break;
            case ADJUSTMENT_VIGNETTING:
                value=adj_vignetting;
                break;
            case ADJUSTMENT_EXPOSURE:
                value=adj_exposure;
                break;
            default:
                break;
            }
        return value;
    }
    
    // resetFilterValue, resets ints from Photo filters,
    // values -1 to 255.
    public int resetFilterValue(int adjustmentid){
        // The status and parametersChanged are reset before the switch, so even an unknown ID
        // forces a re-render. The black and white points go back to the automatic levels of the
        // loaded photo, not to 0 and 255.
        int value=-1;
        if(processStatus>STATUS_LOADED){
            processStatus=STATUS_LOADED;
        }
        parametersChanged=true;
        switch (adjustmentid) {
            case ADJUSTMENT_BRIGHTNESS:
                adj_brightness=128;
                value=adj_brightness;
                break;
            case ADJUSTMENT_CONTRAST:
                adj_contrast=128;
                value=adj_contrast;
                break;
            case ADJUSTMENT_TEMPERATURE:
                adj_temperature=128;
                value=adj_temperature;
                break;
            case ADJUSTMENT_TINT:
                adj_tint=128;
                value=adj_tint;
                break;
            case ADJUSTMENT_FILL_LIGHT:
                adj_filllight=0;
                value=adj_filllight;
                break;
            case ADJUSTMENT_CLARITY:
                adj_clarity=0;
                value=adj_clarity;
                break;
            case ADJUSTMENT_COMPONENTINTENSITY:
                adj_compintensity=128;
                value=adj_compintensity;
                break;
            case ADJUSTMENT_BLACKPOINT:
                adj_blackpoint=lowvalue*4;
                value=adj_blackpoint;
                break;
            case ADJUSTMENT_WHITEPOINT:
                adj_whitepoint=255-((255-highvalue)*4);
                value=adj_whitepoint;
                break;
            case ADJUSTMENT_VIGNETTING:
                adj_vignetting=0;
                value=adj_vignetting;
                break;
            case ADJUSTMENT_EXPOSURE:
                adj_exposure=0;
                value=adj_exposure;
                break;
            default:
                break;
            }
        return value;
    }
    
    // setViewer, sets viewer for the photo processing:
    public void setViewer(Viewer viewer){
        // Copies the crop, the border and the back-reference into the new viewer before it becomes
        // imageView; the crop fractions are turned into pixels the same way setCrop does it.
        viewer.crop=adj_crop;
        viewer.crop1x=(int)(adj_crop1x*imageWidth);
        viewer.crop1y=(int)(adj_crop1y*imageHeight);
        viewer.crop2x=(int)(adj_crop2x*imageWidth);
        viewer.crop2y=(int)(adj_crop2y*imageHeight);
        viewer.border=adj_border;
        viewer.photoFactory=this;
        imageView=viewer;
        // Only a finished full-resolution image is handed over here; otherwise the thread supplies
        // one when its next stage completes.
        if(processStatus==STATUS_DONE){
            imageView.setImage(viewBitmap, imageWidth, imageHeight, false, showSourceImage);
        }
        // Rotation is replayed as single turns, matching the one viewer turn per increment in
        // rotate().
        if(adj_rotation==1){
            imageView.rotate();
        }
        if(adj_rotation==2){
            imageView.rotate();
            imageView.rotate();
        }
        if(adj_rotation==3){
            imageView.rotate();
            imageView.rotate();
            imageView.rotate();
        }
    }
    
    // setFilterValue, sets ints from Photo filters,
    // values 0 to 255.
    public void setFilterValue(int adjustmentid, int newvalue){
        // Values are clamped to 0..255 first, so 300 becomes 255. A re-render is triggered only
        // when the stored value actually changes, so repeated events with the same value cost
        // nothing, and unknown IDs fall through without effect.
        if(newvalue > 255){
            newvalue=255;
        }
        if(newvalue < 0){
            newvalue=0;
        }
        
        switch (adjustmentid) {
            case ADJUSTMENT_BRIGHTNESS:
                if(adj_brightness != newvalue){
                    adj_brightness=newvalue;
                    if(processStatus>STATUS_LOADED){
                        processStatus=STATUS_LOADED;
                    }
                    parametersChanged=true;
                }
                break;
            case ADJUSTMENT_CONTRAST:
                if(adj_contrast != newvalue){
                    adj_contrast=newvalue; 
                    if(processStatus>STATUS_LOADED){
                        processStatus=STATUS_LOADED;
                    }
                    parametersChanged=true;
                }
                break;
            case ADJUSTMENT_TEMPERATURE:
                if(adj_temperature != newvalue){
                    adj_temperature=newvalue; 
                    if(processStatus>STATUS_LOADED){
                        processStatus=STATUS_LOADED;
                    }
                    parametersChanged=true;
                }
                break;
            case ADJUSTMENT_TINT:
                if(adj_tint != newvalue){
                    adj_tint=newvalue; 
                    if(processStatus>STATUS_LOADED){
                        processStatus=STATUS_LOADED;
                    }
                    parametersChanged=true;
                }
                break;
            case ADJUSTMENT_FILL_LIGHT:
                if(adj_filllight != newvalue){    
                    adj_filllight=newvalue; 
                    if(processStatus>STATUS_LOADED){
                        processStatus=STATUS_LOADED;
                    }
                    parametersChanged=true;
                }
                break;
            case ADJUSTMENT_CLARITY:
                if(adj_clarity != newvalue){
                    adj_clarity=newvalue; 
                    if(processStatus>STATUS_LOADED){
                        processStatus=STATUS_LOADED;
                    }
                    parametersChanged=true; 
                }
                break;
            case ADJUSTMENT_COMPONENTINTENSITY: 
                if(adj_compintensity != newvalue){
                    adj_compintensity=newvalue;
                    if(processStatus>STATUS_LOADED){
                        processStatus=STATUS_LOADED;
                    } 
                    parametersChanged=true;
                } 
                break;  
            case ADJUSTMENT_BLACKPOINT:
                if(adj_blackpoint != newvalue){
                    adj_blackpoint=newvalue; 
                    if(processStatus>STATUS_LOADED){
                        processStatus=STATUS_LOADED;
                    }
                    parametersChanged=true;
                }
                break;
            case ADJUSTMENT_WHITEPOINT:  
                if(adj_whitepoint != newvalue){
                    adj_whitepoint=newvalue; 
                    if(processStatus>STATUS_LOADED){
                        processStatus=STATUS_LOADED;
                    }
                    parametersChanged=true;
                }
                break;
            case ADJUSTMENT_VIGNETTING:  
                if(adj_vignetting != newvalue){
                    adj_vignetting=newvalue; 
                    if(processStatus>STATUS_LOADED){
                        processStatus=STATUS_LOADED;
                    }
                    parametersChanged=true;
                }
                break;
            case ADJUSTMENT_EXPOSURE:  
                if(adj_exposure != newvalue){
                    adj_exposure=newvalue; 
                    if(processStatus>STATUS_LOADED){
                        processStatus=STATUS_LOADED;
                    }
                    parametersChanged=true;
                }  
                break;
        }
    }  
    
    // setColourStyle, sets colourstyle of Photo, either on or off with colour parameters:
    public void setColourStyle(boolean enabled, int redcol, int greencol, int bluecol, int blackcol){
        // Disabling keeps the stored colours and gradient tables, so only the flag changes.
        if(enabled==false){
            ColourStyleEnabled=0;
            if(processStatus>STATUS_LOADED){
                processStatus=STATUS_LOADED;
            }
            parametersChanged=true;
        }else{
            adj_colourstylered=redcol;
            adj_colourstylegreen=greencol;
            adj_colourstyleblue=bluecol;
            adj_colourstyleblack=blackcol;
            
            // All three gradients start from the black colour, and each ends at its own channel
            // colour.
            genGradient(col_r,blackcol,redcol);
            genGradient(col_g,blackcol,greencol);
            genGradient(col_b,blackcol,bluecol);
            
            ColourStyleEnabled=1;
            if(processStatus>STATUS_LOADED){
                processStatus=STATUS_LOADED;
            }
            parametersChanged=true;
        }
        
    }
    
    // setShowSourceImage, switches between displaying the processed photo and the unprocessed source photo:
    public void setShowSourceImage(boolean enable){
        // The source view writes the unprocessed full-resolution pixels into viewBitmap; switching
        // back restores whatever the last full-resolution pass wrote to viewPixels and clears the
        // flag only after the viewer has that image.
        if(enable){
            showSourceImage=true;
            viewBitmap.setPixels(viewSourcePixels, 0, viewBitmap.getWidth(), 0, 0, viewBitmap.getWidth(), viewBitmap.getHeight());
            imageView.setImage(viewBitmap, imageWidth, imageHeight, false, true);
        }else{
            viewBitmap.setPixels(viewPixels, 0, viewBitmap.getWidth(), 0, 0, viewBitmap.getWidth(), viewBitmap.getHeight()); 
            imageView.setImage(viewBitmap, imageWidth, imageHeight, false, false);
            showSourceImage=false;
        }

    }
    
    // stopProcess, stops internal processing thread
    public void stopProcess(){
        // Only clears the flag; the thread leaves its loop at the next check, after finishing any
        // pass and its 200 ms sleep.
        Running=false;
    }
    
    // genGradient, fills a colour table with a gradient from the darkened start colour
    // to the end colour, stepping in fixed point with 10 fraction bits
    private static void genGradient(int[] table, int startc, int endc){
        // The start channels are divided by 3 and shifted up 10 bits, then each entry adds the
        // whole end-minus-start delta, so the 1024 entries span the range exactly. Example: start
        // red 90 gives 30, end red 200 gives a delta of 170, and entry 1023 is
        // (30720+1023*170)>>10 = 199.
        int r=startc>>16&0xFF;
        int g=startc>>8&0xFF;
        int b=startc&0xFF;
        r/=3;
        g/=3;
        b/=3;
        int rdelta=(endc>>16&0xFF)-r;
        int gdelta=(endc>>8&0xFF)-g;
        int bdelta=(endc&0xFF)-b;
        r<<=10;
        g<<=10;
        b<<=10;
        for(int i=0;i<table.length;i++){
            table[i]=(r>>10&0xFF)<<16|(g>>10&0xFF)<<8|b>>10&0xFF;
            r+=rdelta;
            g+=gdelta;
            b+=bdelta;
        }
    }
    
    // Process pixels, raw processing of pixels,
    // single threaded, might potentially be split to multiple threads
    private void processPixels(int[] source, int[] dest, short[] blurmap, short[] vignette){
        // Works on 10-bit channel values (0..1023, the 8-bit value shifted left by 2) and converts
        // back only when writing dest. source, dest, blurmap and vignette must have the same
        // length and list pixels in the same order. Most slider values are copied to locals once
        // per pass.
        int b,g,r;
        int fill,h;
        
        int i=0;
        
        int clarity=adj_clarity;
        int vignetting=adj_vignetting;
        int filllight=adj_filllight;
        int compintensity=adj_compintensity;
        int exposure=adj_exposure;
        
        for(int pixel : source){
            
            r=(pixel>>16&0xFF)<<2;
            g=(pixel>>8&0xFF)<<2;
            b=(pixel&0xFF)<<2;
            h=0;
            
            if(clarity>0){
                // h is local detail: the pixel's luminance at half the 10-bit scale minus the
                // blurred luminance doubled to the same scale; luminance 600 gives 300 and blur
                // 120 gives 240, so h is 60.
                h=(b*28+g*151+r*77>>8>>1)-(blurmap[i]<<1);
            }
            if(vignetting>0){
                // Darkens toward the edges: vignette entry 859 with vignetting 128 gives fill
                // 1023-429 = 594, which scales each channel by 594/1024.
                fill=1023-(vignette[i]*vignetting>>8);
                r=r*fill>>10;
                g=g*fill>>10;
                b=b*fill>>10;
            }
            
            if(exposure>0){
                // Multiplies by (exposure+256)/256, about 2x at 255, then clamps to 1023.
                r=(exposure+256)*r>>8;
                g=(exposure+256)*g>>8;
                b=(exposure+256)*b>>8;
                if(r>1023){r=1023;}
                if(g>1023){g=1023;}
                if(b>1023){b=1023;}
            }
            
            
            if(filllight>0){
                // fill is the doubled blurred luminance capped at 255, so dark surroundings give a
                // small fill and more weight to curve_fill; blur 40 gives fill 80, and the result
                // is (r*80 + curve_fill[r]*175)>>8.
                fill=blurmap[i]<<1;
                if(fill>255){fill=255;}
                r=(r*fill+curve_fill[r&1023]*(255-fill))>>8;
                g=(g*fill+curve_fill[g&1023]*(255-fill))>>8;
                b=(b*fill+curve_fill[b&1023]*(255-fill))>>8;
            }
            // Masking with 1023 keeps every lookup index within the 1024-entry tables.
            r=curve[r&1023];
            g=curve[g&1023];
            b=curve[b&1023];
            
            
            if(clarity>0){
                // Adds h weighted by clarity/256 and clamps to 0..1023; a negative h darkens
                // pixels that are darker than their surroundings.
                r=((r+h)*clarity+(255-clarity)*r)>>8;
                g=((g+h)*clarity+(255-clarity)*g)>>8;
                b=((b+h)*clarity+(255-clarity)*b)>>8;
            
                if(r<0){r=0;}
                if(g<0){g=0;}
                if(b<0){b=0;}
            
                if(r>1023){r=1023;}
                if(g>1023){g=1023;}
                if(b>1023){b=1023;}
            }
                // Per-channel curves built from the temperature and tint settings.
                r=curve_r[r&1023];
                g=curve_g[g&1023];
                b=curve_b[b&1023];
            
            
            // Above 128, each channel is pushed away from the average of the other two by
            // (compintensity-128)/256; with r 600 and g and b 400, colr is 200, and at 255 red
            // becomes (600*255+200*127)>>8 = 696.
            if(compintensity>128){  
                //compression higher
                int colr=r-(g+b)/2;
                int colg=g-(r+b)/2;
                int colb=b-(r+g)/2;
                r=((r+colr)*(compintensity-128)+(255-(compintensity-128))*r)>>8;
                g=((g+colg)*(compintensity-128)+(255-(compintensity-128))*g)>>8;
                b=((b+colb)*(compintensity-128)+(255-(compintensity-128))*b)>>8;
                if(r>1023){r=1023;} if(r<0){r=0;}
                if(g>1023){g=1023;} if(g<0){g=0;}
                if(b>1023){b=1023;} if(b<0){b=0;}
            }
            // Below 128, the channels blend toward luminance h with weight
            // (127-compintensity)/256; the weights 28+151+77 add up to 256, so h stays in 0..1023.
            // At 0 the blend is almost half way to grey, and exactly 128 skips both branches.
            if(compintensity<128){     
                    //decompression higher                    
                    h=(b*28+g*151+r*77)>>8;                                  
                    r=((127-compintensity)*h+(255-(127-compintensity))*r)>>8;
                    g=((127-compintensity)*h+(255-(127-compintensity))*g)>>8;
                    b=((127-compintensity)*h+(255-(127-compintensity))*b)>>8;
                
            }
            
            if(ColourStyleEnabled > 0){
                // Each channel picks a colour from its own gradient, and the output red, green and
                // blue are the sums of the matching parts of the three colours, shifted back to 10
                // bits and clamped.
                int colr=col_r[r&1023];
                int colb=col_b[b&1023];
                int colg=col_g[g&1023];
                
                r=(colr>>16&0xFF)+(colg>>16&0xFF)+(colb>>16&0xFF)<<2;
                g=(colr>>8&0xFF)+(colg>>8&0xFF)+(colb>>8&0xFF)<<2;
                b=(colr&0xFF)+(colg&0xFF)+(colb&0xFF)<<2;
                
                // With vignetting on, the black colour's channel is subtracted after scaling by
                // fill, which is 1023 at the centre and smaller toward the edges.
                if(adj_vignetting>0){
                    fill=1023-(vignette[i]*vignetting>>8);
                    r=(r - ((adj_colourstyleblack >> 16 & 0xFF) *fill >>10));
                    g=(g - ((adj_colourstyleblack >> 8 & 0xFF) *fill >>10));
                    b=(b - ((adj_colourstyleblack & 0xFF) *fill >>10));
                    if(r<0){r=0;}
                    if(g<0){g=0;}
                    if(b<0){b=0;}
                }
                
                
                if(r>1023){r=1023;}
                if(g>1023){g=1023;}
                if(b>1023){b=1023;}
                             
           }
            
            
            
            // Back to 8 bits by shifting right 2, with alpha 255.
            dest[i]=255<<24|r>>2<<16|g>>2<<8|b>>2;
            i++;
            
        }
    }
    
    
    // genCurves, process curves when changes happen to the Photo filters:
    private int gc_oldbrightness=-1;
    /**
     * These caches start at -1, which no clamped slider value equals, so the first genCurves call
     * builds every table.
     */
    private int gc_oldcontrast=-1;

    private int gc_oldtemperature=-1;
    private int gc_oldtint=-1;
    
    private int gc_oldfilllight=-1;
    
    
    private int gc_oldblackpoint=-1;
    private int gc_oldwhitepoint=-1;
    
    
    /**
     * Maps the sliders to genCurve arguments: fill light becomes a brightness of 128..255,
     * temperature raises red and lowers blue, and tint moves red and blue against green. At
     * temperature and tint 128, red and blue get 127 and green gets 128.
     */
    private void genCurves(){
        // Only regenerate the curves whose filter values have changed since the last run.
        if(gc_oldbrightness != adj_brightness || gc_oldcontrast != adj_contrast || gc_oldwhitepoint != adj_whitepoint || gc_oldblackpoint != adj_blackpoint){
            genCurve(curve,adj_brightness,adj_contrast,adj_blackpoint,adj_whitepoint);
        }
        if(gc_oldfilllight != adj_filllight){
			genCurve(curve_fill,adj_filllight/2+128,128,0,255);
		}
        if(gc_oldtemperature != adj_temperature || gc_oldtint != adj_tint ){
            genCurve(curve_r,(adj_temperature+(255-adj_tint))/2,128,0,255);
            genCurve(curve_b,(255-adj_temperature+(255-adj_tint))/2,128,0,255);
        }
        if(gc_oldtint != adj_tint){
            genCurve(curve_g,(adj_tint+128)/2,128,0,255);
        }
        // The caches are updated only after all the checks, so each comparison above uses the
        // values from the previous call.
        gc_oldbrightness = adj_brightness;
        gc_oldcontrast = adj_contrast;
        gc_oldtemperature=adj_temperature;
        gc_oldtint=adj_tint;
        gc_oldfilllight=adj_filllight;
        gc_oldwhitepoint = adj_whitepoint;
        gc_oldblackpoint = adj_blackpoint;
    }
    
    // genCurve, generates and stores filter pixel curves
    private static void genCurve(int[] curve, int brightness, int contrast, int blackpoint, int whitepoint){
        // Contrastcurve:
        int c,cc,b,bb;
        int pix;
        // Builds one 1024-entry table in three steps: a levels stretch, a contrast curve and a
        // brightness curve, each working in 0..1023.
        for(int i=0;i<curve.length;i++){
            pix=i;
            // Levels: inputs below blackpoint go to 0, inputs above 1023-(255-whitepoint) go to
            // 1023, and the range between is stretched linearly; blackpoint 40 and whitepoint 195
            // map 40..963 onto 0..1023, so 500 becomes 509.
            if(pix<blackpoint){
                pix=0;
            } 
            if(pix>1023-(255-whitepoint)){
                pix=1023;
            }
            if(pix>=blackpoint && pix<=1023-(255-whitepoint)) {
                pix=(int)((((double)pix-blackpoint)/((1023-(255-whitepoint))-blackpoint))*1023);
            }
                
                c=0; //contrastval
                cc=1; //curve direction
                // The contrast weight bb is 2*contrast-256: positive above 128 for the S-curve,
                // and negative below it for the flattening curve, where it is divided by 4, so its
                // weight is at most 64.
                bb=(contrast<<1)-256; //sigmoid relationship;

                if(bb<0) {
                    cc=-1;
                    bb=-bb;
                    bb/=4;
                }
                if(bb!=0){ //bb=0 means linear, no sigmoid.
                    if(cc>0){
						int tt=1; // multiplier
                        int ss=512; // half of the 0-1023 range
                        if(pix<tt*ss){
                            // The lower half squares the input, so 256 gives 65536>>9 = 128; the
                            // upper half mirrors it, so 768 gives 1023-128 = 895.
                            c=pix*pix>>9; // lower half of the s-curve
                        }
                        if(pix>=tt*ss){
                            c=(1023);
                            c-=((ss-(pix-ss))*(ss-(pix-ss)))>>9; // upper half, mirroring the lower half
                        }                   
                    }
                    
                    
                    if(cc<0){
                        int tt=1; // multiplier
                        int ss=512; // half of the 0-1023 range
                        if(pix<tt*ss){
                            // The flattening curve lifts the lower half and lowers the upper half:
                            // 256 gives 256+128 = 384 and 768 gives 512+128 = 640.
                            c=pix+((pix*(ss-pix))>>9);
                        }
                        if(pix>=tt*ss){
                            c=(tt*ss);
                            c+=((pix-c)*(pix-c)*tt)>>9;
                        }
                    }

                }

                // Blends the curve with the straight line by bb/256; contrast 192 gives bb 128, so
                // an input of 256 becomes (128*128+127*256)>>8 = 191.
                c=(bb*c+(255-bb)*pix)>>8;
            
                // c is now contrast value from 0-1023;


                b=0; //brightnessval
                cc=1; // curvedirection
                // Brightness uses the full weight 2*brightness-256 with no quarter reduction; at
                // 512 the brightening curve gives 512+(511*512>>10) = 767 and the darkening curve
                // 257, each then blended with c by |bb|/256.
                bb=(brightness<<1)-256; //lineardirection and slope;
                if(bb<0) {
                    cc=-1;
                    bb=-bb;
                }
				
                if(cc>0){ //brightening curve
                    b=c+((1023-c)*c>>10);
                }
                if(cc<0){ //darkening curve
                    b=c-((1023-c)*c>>10);
                }
                

                b=(bb*b+(255-bb)*c)>>8;
 
                // Clamped so that every entry is a valid 10-bit value and index for the next table
                // lookup in processPixels.
                if(b>1023){
                    b=1023;
                }
                if(b<0){
                    b=0;
                }
                curve[i]=b;
        }
    }
}
