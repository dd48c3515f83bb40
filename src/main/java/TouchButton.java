import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * the button
 */
public final class TouchButton {
    int x, y, width, height;
    /**
     * 0= released, 1= pressed
     */
    byte state = 0;
    /**
     * 1= rectangle hit test, 2= pixel collision with the image
     */
    private byte mode = 1;
    Image[] images;
    private Sprite sprite;
    private int[] colors = new int[]{0x000000, 0xff0000};
    String label = "button";
    private int slot = 0;
    int textX, textY;
    private static int instanceCount = 0;
    int pressY;
    
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
    
    /**
     * sets the button's image/s and takes the size from them,<br>
     * also adds the button number as the label
     *
     * @param x the x
     * @param y the y
     * @param imageName the image name for the not-pressed state
     * @param pressedImageName the image name for the pressed state, if it can't be loaded the <b>imageName</b> image is used
     */
    public TouchButton(int x, int y, String imageName, String pressedImageName) {
        // A missing or unloadable image is ignored, and the size falls back to the other image or
        // stays 0.
        this.x=x;
        this.y=y;
        if(images==null) images = new Image[2];
        try{
            images[0] = Image.createImage(imageName);
        }catch(Exception ex) {}
        try{
            images[1] = Image.createImage(pressedImageName);
        }catch(Exception ex) {}
        // Sharing the normal image lets paint index images[state] without a null check for the
        // pressed state.
        if(images[1]==null && images[0]!=null) images[1]=images[0];
        if(images[0]!=null) {
            width=images[0].getWidth();
            height=images[0].getHeight();
        } else if(images[1]!=null) {
            width=images[1].getWidth();
            height=images[1].getHeight();
        }
        mode = 1;
        // Labels count every button made with these constructors across the program, so the first
        // is "button1".
        ++instanceCount;
        label = "button"+instanceCount;
    }
    
    /**
     * sets the button's image/s and takes the size from them, the y is fixed,<br>
     * also adds the button number as the label
     *
     * @param x the x
     * @param unusedY not used
     * @param image the image for the not-pressed state
     * @param pressedImage the image for the pressed state, enter null and it will be the <b>image</b> image
     */
    public TouchButton(int x, int unusedY, Image image, Image pressedImage) {
        this.x = x;
        // Y is always 147 whatever the second argument is.
        y = 147;
        if (images == null) {
            images = new Image[2];
        }
        images[0] = image;
        images[1] = pressedImage;
        if (images[1] == null && images[0] != null) {
            images[1] = images[0];
        }
        if (images[0] != null) {
            width = images[0].getWidth();
            height = images[0].getHeight();
        } else if (images[1] != null) {
            width = images[1].getWidth();
            height = images[1].getHeight();
        }
        mode = 1;
        ++instanceCount;
        label = "button" + instanceCount;
    }
    
    /**
     * Only the width is taken from the arguments, and the other values are fixed.
     */
    public TouchButton(int unused1, int unused2, int width, int unused3, int unused4, int unused5) {
        x = 15;
        y = 50;
        this.width = width;
        height = 140;
        // A -1 colour means no fill, so only the label is drawn, and only when images is null.
        colors[0] = -1;
        colors[1] = -1;
        mode = 1;
        ++instanceCount;
        label = "button"+instanceCount;
        textX = 20;
        textY = 55;
    }
    
    /**
     * Images stays empty, so paint draws nothing until images are set.
     */
    public TouchButton() {
        images = new Image[2];
    }
    
    public final boolean press(int px, int py) {
        boolean pressed = false;
        if (state == 0) {
            boolean hit;
            // Pixel mode tests a 2x2 sprite placed at the touch point against the button image.
            if (mode == 2 && images != null) {
                if (sprite == null) {
                    sprite = new Sprite(Image.createImage(2, 2));
                }
                sprite.setPosition(px, py);
                if (images[0] != null) {
                    hit = sprite.collidesWith(images[0], x, y, false);
                } else {
                    hit = sprite.collidesWith(images[1], x, y, false);
                }
            } else {
                // Edges are exclusive, so a touch exactly on the border misses.
                hit = (px>x && px<x+width && py>y && py<y+height);
            }
            pressed = hit;
            if (hit) {
                state = 1;
                pressY = py;
            }
        }
        return pressed;
    }

    /**
     * Reports a click only when the release lands on the button too, and state is always 0
     * afterwards.
     */
    public final boolean release(int px, int py) {
        if (state == 1) {
            state = 0;
            // Reusing press for the hit test requires state to be 0 first, because press ignores a
            // button already pressed.
            press(px, py);
            if (state == 1) {
                state = 0;
                return true;
            }
        }
        return false;
    }
    
    public final void paint(Graphics g) {
        if(images!=null) {
            if(images[state]!=null)
                g.drawImage(images[state], x, y, Graphics.TOP|Graphics.LEFT);
        }else {
            if(colors[state]!=-1) {
                g.setColor(colors[state]);
                g.fillRect(x, y, width, height);
            }
            g.setColor(0x000000);
            g.drawString(label, textX, textY, Graphics.TOP|Graphics.LEFT);
        }
    }
    public final void paintAt(Graphics g, int px, int py) {
        if(images!=null) {
            if(images[state]!=null)
                g.drawImage(images[state], px, py, Graphics.TOP|Graphics.LEFT);
        }else {
            if(colors[state]!=-1) {
                g.setColor(colors[state]);
                g.fillRect(px, py, width, height);
            }
            g.setColor(0x000000);
            g.drawString(label, textX+px-x, textY+py-y, Graphics.TOP|Graphics.LEFT);
        }
    }
    
}
