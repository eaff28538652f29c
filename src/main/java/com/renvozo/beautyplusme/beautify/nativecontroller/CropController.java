package com.renvozo.beautyplusme.beautify.nativecontroller;

import android.graphics.RectF;

import com.renvozo.beautyplusme.beautify.fragment.CropFragment;
import com.renvozo.core.processor.ImageEditProcessor;

/**
 * Uses the session's own bitmaps, not copies, so a cut changes the session image directly.
 */
public class CropController extends NativeControllerBase {

    public CropController(){
        session = EditSession.getInstance();
        realBitmap = session.getRealBitmap();
        showBitmap = session.getShowBitmap();
    }

    public boolean cutImage(RectF rect){
        // The cut is in place. updateBitmap gets the same object, keeps it, and re-detects faces
        // on the cropped image.
        // rect holds fractions of the image; the cut takes pixels.
        if(rect != null && ImageEditProcessor.cut(realBitmap, new RectF(rect.left * realBitmap.getWidth(),
                rect.top * realBitmap.getHeight(), rect.right * realBitmap.getWidth(), rect.bottom * realBitmap.getHeight()))){
            ImageStackModel imageStackModel = new ImageStackModel(ImageStackModel.MODE_NULL);
            imageStackModel.setClazz(CropFragment.class);
            session.updateBitmap(realBitmap, true);
            return true;
        }
        return false;
    }
}
