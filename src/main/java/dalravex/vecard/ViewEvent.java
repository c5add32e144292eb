/*
 * Listener a custom scan view implements; VEManager forwards detection, camera, back, light,
 * timeout and pause events to it.
 */
package dalravex.vecard;

import android.graphics.Rect;
import android.os.Parcelable;

public interface ViewEvent {
	
	public final int ORIENTATION_PORTRAIT = 1;
	public final int ORIENTATION_LANDSCOPE_LEFT = 2;
	public final int ORIENTATION_LANDSCOPE_RIGHT = 3;
	
	/**
	 * Gets the result on success and null on failure.
	 */
	void onCardDetected(Parcelable result);
	
	void onCameraDenied(); 
	
	void onBack();
	
	Rect getRectByOrientation(int orientation);
	
	void invalideView(int orientation);
	
	void onLightChanged(float light);
	
	void onTimeOut();	
	
	void onPauseRecognize();
	
	void refreshScanViewByRecoContnueWithSide(boolean isVisuallyInterpaired);
	
	void onRecoErrorWithWrongSide();
	
}
