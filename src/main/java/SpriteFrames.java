/*
 * Holds frame images with one current frame and draws that frame at a position offset by an
 * anchor. readFromStream builds an instance from length-prefixed encoded images, one per frame.
 * When hidden is set no images are kept: size getters return 0, getFrame returns null and draw
 * does nothing.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteFrames
{
    public int posX;
    public int posY;
    public int anchorX;
    public int anchorY;
    public int drawX;
    public int drawY;
    public Image[] frames = null;
    public boolean hidden = false;
    public int frameIndex;
    public int frameCount;

    public void reset()
    {
        frames = null;
        hidden = false;
        // frameCount -1 marks no allocation, which setFrameIndex checks. A new object starts with
        // frameIndex 0.
        frameIndex = -1;
        frameCount = -1;
    }

    public void releaseFrames()
    {
        if (frames != null)
        {
            for (int i = 0; i < frames.length; i++)
            {
                frames[i] = null;
            }
            frames = null;
        }
    }

    public void allocateFrames(int allocCount, boolean lowEndMode)
    {
        // A count of 0 or less leaves frames null but keeps the previous frameCount and hidden
        // values.
        releaseFrames();
        if(allocCount > 0)
        {
            frameCount = allocCount;
            hidden = lowEndMode;
            frames = new Image[frameCount];
        }
    }

    public boolean setFrameImage(int frameIdx, Image image)
    {
        if(hidden || frames == null || frameIdx >= frameCount)
        {
            return false;
        }
        frames[frameIdx] = image;
        return true;
    }

    //-----------------------------
    public boolean setFrameSprite(int frameIdx, Sprite s)
    {
        return false;
    }

    public void setFrameIndex(int frameIdx)
    {
        // Out-of-range indices keep the current frame.
        if(frameCount != -1 && frameIdx < frameCount)
        {
            frameIndex = frameIdx;
        }
    }

    public void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
        // The draw offset is fixed here, so setAnchor must come before setPosition to take effect.
        drawX = posX - anchorX;
        drawY = posY - anchorY;
    }

    public void setAnchor(int x, int y)
    {
        anchorX = x;
        anchorY = y;
    }

    public Image getFrame(int index)
    {
        if(hidden || frames == null || index >= frameCount)
        {
            return null;
        }
        return frames[index];
    }

    public int getFrameWidth()
    {
        if(!hidden && (frames != null && frameIndex >= 0 && frameIndex < frames.length && frames[frameIndex] != null))
        {
            return frames[frameIndex].getWidth();
        }
        return 0;
    }

    public int getFrameHeight()
    {
        if(!hidden && (frames != null && frameIndex >= 0 && frameIndex < frames.length && frames[frameIndex] != null) )
        {
            return frames[frameIndex].getHeight();
        }
        return 0;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void draw(Graphics g) {
        if (hidden || frames == null || frameIndex < 0 || frameIndex >= frames.length || frames[frameIndex] == null) {
            return;
        }
        g.drawImage(frames[frameIndex], drawX, drawY, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Returns the index of the first element equal to key, or -1. key must not be null.
     */
    public static int indexOfString(String[] arr, String key)
    {
        for(int i=0; i<arr.length; i++)
        {
            if(key.equals(arr[i]))
            {
                return i;
            }
        }
        return -1;
    }

    public static SpriteFrames readFromStream(DataInputStream dis, int numFrames,
        int bgColourRGB, int animDelay,
        boolean hidden) {

        SpriteFrames newSprite = new SpriteFrames();
        newSprite.allocateFrames(numFrames, hidden);

        try {
            for(int i=0; i<numFrames; i++) {
                // Each frame is a big-endian int length followed by that many bytes of image data
                // for Image.createImage.
                byte[] buffer = new byte[dis.readInt()];
                ResourceStore.readFully(dis, buffer);
                Image rawImg = Image.createImage(buffer, 0, buffer.length);

                if(!hidden) {
                    newSprite.setFrameImage(i, rawImg);
                } else {
                    newSprite.setFrameSprite(i, new Sprite(rawImg));
                }

                buffer = null;
            }
        } catch(Exception e) {
            // A failure stops reading. The returned sprite keeps the frames read so far and null
            // for the rest.
            Main.showError("KSprite.readFromSprite error: "+e.toString());
        }
        return newSprite;
    }
}
