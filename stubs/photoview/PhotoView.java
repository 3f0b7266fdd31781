// Stand-in for the PhotoView library (not served here): an ImageView with the members the photo screens call.
package photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private boolean allowParentInterceptOnEdge = true;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored: this view has no pinch zoom or pan, unlike PhotoView.
     */
    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }
}
