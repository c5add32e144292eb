/*
 * Processes camera preview frames on a looper thread for card capture. Each decode message brings
 * an NV21 frame and its size. The frame is either turned into a photo bitmap when the activity has
 * asked for a capture, or run through the native engine to find the card's four corners. The
 * corners are scaled to the view-finder and drawn, and the frame then goes through focus, glare,
 * position, area and angle checks, each of which reports to the activity through callbacks. Frames
 * that pass are recognized, parsed into CardInfo and posted to the activity's handler as a
 * success, when double-checking is on only after checkIsEqual accepts them. The most recent frame
 * is kept so getLastData can rebuild it as a bitmap.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import dalravex.exocrengine.CardInfo;
import dalravex.exocrengine.DictManager;
import dalravex.exocrengine.DALRAVEXEngine;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

final class DecodeHandler extends Handler {
	
	/**
	 * Selects how checkIsEqual compares a new result with a stored one: exact string equality, or
	 * a Levenshtein distance within errRate of the stored length.
	 */
	public enum matchTypt{PRECISEMATCH,FUZZYMATCH}
	
	/**
	 * Held weakly so the handler does not keep the activity alive; decode returns early once it
	 * has been collected.
	 */
	private WeakReference<CaptureActivity> captureAct;

	/**
	 * Ratios from camera-frame to view-finder coordinates, recomputed on every decode message and
	 * applied to detected corners before they are drawn.
	 */
	private double xScale = 1.0;
	private double yscale = 1.0;

	private Point screenResolution;
	private Point cameraResolution;
	private int gcount;
	
	/**
	 * Counts calls to checkIsEqual and checkQuad together; once it passes CMP_THRESHOLD, those
	 * methods accept every later input without comparing.
	 */
	private int	  compareCount	      =	0;
	private final static int CMP_THRESHOLD = 30;
	private int		doubleCheckSameCount=1;	
	/**
	 * Ring of earlier recognition strings, one slot here, written at checkIndex.
	 */
	private String[]	lastResults =	new String[doubleCheckSameCount];
	private int		doubleCheckSameNum = 0;
	/**
	 * Number of matching earlier results checkIsEqual needs before it accepts.
	 */
	private int		doubleCheckSameHold = 1;
	
	private int		sameCount = 5;
	private double[][]	lastQuad = new double[sameCount][8];
	private int			sameNum = 0;
	private int   		sameHold = 5;
	/**
	 * Write position into the ring buffers, shared by checkQuad and checkIsEqual.
	 */
	private int   		checkIndex =0;
	private int quadNum = 0;
	private int focusNum = 0;
	private int frameSucceedReco = 0;
	private Bitmap kernelImg = null;
	private String xmlStr = null;
	private int cardType_2	= 	DALRAVEXEngine.EXCARD_TYPE_IDCARD;
	/**
	 * Divisor for the margin isPointsValidWithVertex allows around the frame on the native path;
	 * margin = height / hold.
	 */
	private int hold = 20;
	/**
	 * The detected quad must cover at least 1/areaScale of the frame for isAreaValidWithVertex to
	 * pass.
	 */
	private int areaScale = 4;
	/**
	 * Allowed deviation in degrees from a right angle in isAngleValidWithVertex.
	 */
	private int angleValue = 12;
	private boolean useDoubleCheck = true;
	
	/**
	 * Corner output of the native detector, reused across frames as x,y pairs for top-left,
	 * top-right, bottom-right, bottom-left; all zeros means no card was found.
	 */
	private double[] vertexData = new double[8];
	private matchTypt mMatchType = matchTypt.PRECISEMATCH;
	/**
	 * Copy of the most recent frame that went through detection, kept for getLastData.
	 */
	private byte[] lastData;
	/**
	 * Fuzzy tolerance: a stored result of 50 characters may differ by up to 3 edits (50 × 0.06).
	 */
	private float errRate = 0.06f;
	private int decode_id;
	private int decode_succeeded_id;
	private int decode_failed_id;
	private int quit_id;
	
	DecodeHandler(CaptureActivity activity){
		this.captureAct = new WeakReference<CaptureActivity>(activity);
		gcount = 0;
		// Message ids are looked up by resource name here, so handleMessage compares message.what
		// against these fields.
		decode_id = ViewUtil.getResourseIdByName("id", "dalravex_msg_decode");
		decode_succeeded_id = ViewUtil.getResourseIdByName("id", "dalravex_msg_decode_succeeded");
		decode_failed_id = ViewUtil.getResourseIdByName("id", "dalravex_msg_decode_failed");
		quit_id = ViewUtil.getResourseIdByName("id", "dalravex_msg_quit");
	}
	
	@Override
	public void handleMessage(Message message) {	
		if(message.what == decode_id){	
			// Both resolutions are read again for every frame, so the scale factors follow any
			// change in camera or view size.
			cameraResolution = CameraManager.get().getCCM().getCameraResolution();
			screenResolution = captureAct.get().getViewFinderviewSize();
			if(RecCardManager.getInstance().isNative()){
				xScale = (double) screenResolution.x/ cameraResolution.x;
				yscale = (double) screenResolution.y/ cameraResolution.y;
			}else{
				// Only three quarters of the view-finder width is mapped here, and the integer
				// arithmetic runs first: a 1080-pixel width gives 810 before the division by the
				// camera width.
				xScale = (double)(screenResolution.x*3/4) / cameraResolution.x;
				yscale = (double) screenResolution.y/ cameraResolution.y;
			}
			
			// arg1 and arg2 carry the frame width and height; obj holds the NV21 bytes.
			decode((byte[]) message.obj, message.arg1, message.arg2);
		}
		else if (message.what == quit_id){
			// Stops the looper of the thread running this handler, which ends message delivery.
			Looper.myLooper().quit();
		}
	}

	private void createFileWithByte(byte[] data,String fileName) {
		FileOutputStream fileOutputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		File file = new File(Environment.getExternalStorageDirectory(), fileName);

		try {
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();
			fileOutputStream = new FileOutputStream(file);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			bufferedOutputStream.write(data);
			bufferedOutputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	private void decode(byte[] data, int width, int height) {	
		if(captureAct.get()==null){
			return;
		}

		// A pending photo request takes this frame instead of the detection pipeline.
		if (captureAct.get().isTakeCapture) {
			processTakePhoto(data,width,height);
			return;
		}
		
		// The copy buffer is allocated on first use and replaced only when a larger frame arrives.
		if(lastData==null){
			lastData = new byte[data.length];
		}
		if(lastData.length<data.length){
			lastData = null;
			lastData = new byte[data.length];
		}
		System.arraycopy(data, 0, lastData, 0, lastData.length);
		// The frame size is stored alongside lastData so getLastData can decode it.
		mPreviewWidth = width;
		mPreviewHeight = height;

		// Sets the engine type code and the validation settings for each card type; types with
		// useDoubleCheck false post on the first recognized frame. Cases that do not assign
		// mMatchType keep the value left by an earlier frame.
		switch (RecCardManager.getInstance().getmCardType()) {
		case DALRAVEXCardTypeIDCARD:
			cardType_2 = DALRAVEXEngine.EXCARD_TYPE_IDCARD;
			hold = 20;
			areaScale = 5;
			useDoubleCheck  = false;
			mMatchType = matchTypt.PRECISEMATCH;
			break;
		case DALRAVEXCardTypeDRCARD:
			cardType_2 = DALRAVEXEngine.EXCARD_TYPE_DRCARD;
			hold = 20;
			areaScale = 3;
			useDoubleCheck  = false;
			break;
		case DALRAVEXCardTypeVECARD:
			cardType_2 = DALRAVEXEngine.EXCARD_TYPE_VECARD;
			hold = 20;
			areaScale = 3;
			useDoubleCheck  = false;
			break;
		case DALRAVEXCardTypeIDCARD_TMP:
			cardType_2 = DALRAVEXEngine.EXCARD_TYPE_IDCARD_TMP;
			hold = 20;
			areaScale = 5;
			useDoubleCheck  = true;
			mMatchType = matchTypt.FUZZYMATCH;
			break;
		case DALRAVEXCardTypeHKIDCARD:
			cardType_2 = DALRAVEXEngine.EXCARD_TYPE_HKIDCARD;
			hold = 20;
			areaScale = 5;
			useDoubleCheck  = true;
			mMatchType = matchTypt.FUZZYMATCH;
			break;
		case DALRAVEXCardTypeGAJMLWNDTXZ00:
			cardType_2 = DALRAVEXEngine.EXCARD_TYPE_GAJMLWNDTXZ00;
			hold = 20;
			areaScale = 5;
			useDoubleCheck  = true;
			mMatchType = matchTypt.FUZZYMATCH;
			break;
		case DALRAVEXCardTypeGAJMLWNDTXZ13:
			cardType_2 = DALRAVEXEngine.EXCARD_TYPE_GAJMLWNDTXZ13;
			hold = 20;
			areaScale = 5;
			useDoubleCheck  = true;
			mMatchType = matchTypt.FUZZYMATCH;
			break;
		case DALRAVEXCardTypeTWJMLWNDTXZ15:
			cardType_2 = DALRAVEXEngine.EXCARD_TYPE_TWJMLWNDTXZ15;
			hold = 20;
			areaScale = 5;
			useDoubleCheck  = true;
			mMatchType = matchTypt.FUZZYMATCH;
			break;
		case DALRAVEXCardTypePASSPORT:
			cardType_2 = DALRAVEXEngine.EXCARD_TYPE_PASSPORT;
			hold = 20;
			areaScale = 5;
			useDoubleCheck  = true;
			mMatchType = matchTypt.FUZZYMATCH;
			break;
		case DALRAVEXCardTypeVECARD_2RDPAGE:
			cardType_2 = DALRAVEXEngine.EXCARD_TYPE_VECARD_2RDPAGE;
			hold = 20;
			areaScale = 5;
			useDoubleCheck  = false;
			break;
		case DALRAVEXCardTypeQYYYZZ3IN1:
			cardType_2 = DALRAVEXEngine.EXCARD_TYPE_QYYYZZ3IN1;
			hold = 20;
			areaScale = 5;
			useDoubleCheck  = false;
			mMatchType = matchTypt.FUZZYMATCH;
			break;
		case DALRAVEXCardTypeBEIJINGTONG:
			cardType_2 = DALRAVEXEngine.EXCARD_TYPE_BEIJINGTONG;
			hold = 20;
			areaScale = 5;
			useDoubleCheck  = true;
			mMatchType = matchTypt.FUZZYMATCH;
			break;
		case DALRAVEXCardTypeIDCARDFOREGIN:
			cardType_2 = DALRAVEXEngine.EXCARD_TYPE_IDCARD_FOREIGN;
			hold = 20;
			areaScale = 5;
			useDoubleCheck  = false;
			mMatchType = matchTypt.FUZZYMATCH;
			break;
		case DALRAVEXCardTypeGANGAOTAI:
			cardType_2 = DALRAVEXEngine.EXCARD_TYPE_IDCARD_GANYAOTAI;
			hold = 20;
			areaScale = 5;
			useDoubleCheck  = false;
			mMatchType = matchTypt.PRECISEMATCH;
			break;
		case DALRAVEXCardTypeIDCARDAOMEN:
			cardType_2 = DALRAVEXEngine.EXCARD_TYPE_IDCARD_AOMEN;
			hold = 20;
			areaScale = 5;
			useDoubleCheck  = false;
			mMatchType = matchTypt.FUZZYMATCH;
			break;
		}



		// Unless the engine runs natively and its dictionary is initialized, the frame gets no
		// detection and no message is posted.
		if(RecCardManager.getInstance().isNative()&&DictManager.hasInit() ){
			// RGB888 takes three bytes per pixel, so a 1280×720 frame gives 2,764,800 bytes.
			byte[] buffer = new byte[width*height*3];
			DALRAVEXEngine.nativeNV21toRGB888(data, width, (int) height,buffer);
			// While paused, detection is skipped and vertexData keeps the previous frame's
			// corners.
			if(!RecCardManager.getInstance().isPause()){
				DALRAVEXEngine.nativeDetectCardQuad(buffer,width,(int)height,vertexData, 0);
			}
			// The focus and glare hints are cleared on every frame and set again below only when
			// their condition holds.
			captureAct.get().setReflective(false);
			captureAct.get().setfocus(false);
			// An all-zero result means no card was detected, so the overlay is hidden.
			if (vertexData[0] == 0 && vertexData[1] == 0 && vertexData[2] == 0 && vertexData[3] == 0 && vertexData[4] == 0 && vertexData[5] == 0 && vertexData[6] == 0 && vertexData[7] == 0) {
				quadNum++;
				if(quadNum>=1){
					captureAct.get().setQuad(vertexData, false); 
					quadNum = 0;
				}

			} else {

					quadNum = 0;
					// x values are scaled by xScale and y values by yscale for drawing; vertexData
					// itself stays in frame pixels for the checks and for recognition.
					double[] resultPts = new double[8];
					resultPts[0] = vertexData[0] * xScale;
					resultPts[1] = vertexData[1] * yscale;
					resultPts[2] = vertexData[2] * xScale;
					resultPts[3] = vertexData[3] * yscale;
					resultPts[4] = vertexData[4] * xScale;
					resultPts[5] = vertexData[5] * yscale;
					resultPts[6] = vertexData[6] * xScale;
					resultPts[7] = vertexData[7] * yscale;
					captureAct.get().setQuad(resultPts, true);

					// Focus is scored over the whole frame, and scores below 3.5 count as blurred.
					float tmp = DALRAVEXEngine.nativeGetFocusScore(data,width, (int)height,0, 0, width, height);
					boolean isDigest = tmp >= 3.5;
					if (!isDigest) {
						// A blurred frame turns on the focus hint, resets frameSucceedReco and
						// hides the quad again, and no recognition is attempted.
						captureAct.get().setfocus(true);
						focusNum++;
						DebugLog.i("focusNum:" + focusNum);
						frameSucceedReco = 0;
						if(focusNum>=1){
							captureAct.get().setQuad(resultPts, false);
							focusNum = 0;
						}
					} else {
						focusNum = 0;
						captureAct.get().setfocus(false);
						// Glare is tested only on sharp frames; a return of 1 turns on the
						// reflective hint, but recognition still goes ahead.
						if(DALRAVEXEngine.nativeISImageReflective(data, width, (int) height, 0,
								0, width, height, 255)==1){
							captureAct.get().setReflective(true);
						}
						else{
							captureAct.get().setReflective(false);
						}
					// Verification works on the unscaled corners and the frame size.
					boolean verified = isVerifiedWithVertex(vertexData, width,(int) height);
					if (verified ) {
						frameSucceedReco++;

						// The engine writes its text result into this fixed 4096-byte buffer as a
						// zero-terminated string.
						byte[] recResult = new byte[4096];


						if (kernelImg != null) {
							kernelImg = null;
						}
						long time = System.currentTimeMillis();
						// Recognition uses the RGB buffer and the frame-space corners; a null
						// bitmap means it produced no result.
						kernelImg = DALRAVEXEngine.nativeRecoCardQuad(buffer, width,
								(int) height, vertexData, recResult, recResult.length,
								1, cardType_2);
						time = System.currentTimeMillis();

						if (kernelImg != null) {

							int strlen = 0;

							// Finds the terminating zero; when none is present, the whole buffer
							// is decoded.
							for (strlen = 0; strlen < recResult.length; strlen++) {

								if (recResult[strlen] == 0) {
									break;
								}
							}
							try {
								// The engine's text is decoded as GBK.
								xmlStr = new String(recResult, 0, strlen, "gbk");
								CardInfo cardInfo = new CardInfo();
								// The same bitmap is passed for both image arguments.
								cardInfo.parseRecoResult(xmlStr, kernelImg,kernelImg);
								// With double-checking, the result is posted only when
								// checkIsEqual agrees with the stored earlier result; otherwise it
								// is posted at once.
								if(useDoubleCheck){
									if(checkIsEqual(cardInfo)){
										Message.obtain(captureAct.get().getHandler(),
												decode_succeeded_id, cardInfo)
												.sendToTarget();
									}
								}else{
									Message.obtain(captureAct.get().getHandler(),
											decode_succeeded_id, cardInfo)
											.sendToTarget();

								}
							} catch (UnsupportedEncodingException e) {

								e.printStackTrace();
							}

						} else {
							DebugLog.i("kernelImg = NULL");
						}

					}
					}
			}
			// Posted after every frame that reaches the native path, whether or not a success was
			// also posted for it.
			Message.obtain(captureAct.get().getHandler(),
					decode_failed_id).sendToTarget();
		}
	}
	
	
	
	private int mPreviewWidth;
	private int mPreviewHeight;
	/**
	 * Converts the raw frame into a Bitmap and hands it to the activity's photo path.
	 */
	private boolean processTakePhoto(byte[] data, int width, int height) {
			Log.i("ydbs", "takeCapture");
			Bitmap bitmap = null;
			// The request flag is cleared before conversion, so one request uses exactly one frame
			// even when conversion fails.
			captureAct.get().isTakeCapture = false;
			try {
				YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The NV21 frame is compressed to a full-frame JPEG at quality 100 and decoded
				// back, because BitmapFactory cannot read NV21 directly.
				image.compressToJpeg(new Rect(0, 0, width, height),100, stream);
				
				bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
				// On a null bitmap or an exception, takePhotoDecode is not called and false is
				// returned.
				if(bitmap == null){
					return false;
				}
			} catch (Exception e) {
				return false;
			}
			captureAct.get().takePhotoDecode(bitmap);
			return true;
	}
	
	private boolean isVerifiedWithVertex(double[] vertex,int width,int height){
		DebugLog.i( "xScale:" + xScale + "\nyScale:"
				+ yscale + "\npreviewWidth" + width + "\npreviewHeight:"
				+ height + "\nscreensize.x:" + screenResolution.x
				+ "\nscreensize.y:" + screenResolution.y + "\ncamerar.x:"
				+ cameraResolution.x + "\ncamerar.y:" + cameraResolution.y+ "\nvertexData[0]:" + vertex[0] + "\nvertexData[1]:"
				+ vertex[1] + "\nvertexData[2]:" + vertex[2] + "\nvertexData[3]:"
				+ vertex[3] + "\nvertexData[4]:" + vertex[4] + "\nvertexData[5]:"
				+ vertex[5] + "\nvertexData[6]:" + vertex[6] + "\nvertexData[7]:"
				+ vertex[7]);

		// The checks short-circuit: area is tested only when every corner lies in range, and
		// angles only when the area is large enough, so the hint callbacks of later checks are not
		// made for quads already rejected.
		return isPointsValidWithVertex(vertex, width, height)
				&& isAreaValidWithVertex(vertex, width, height)
				&& isAngleValidWithVertex(vertex, width, height);
	}

	/**
	 * Builds four angles from the corners and accepts only if each lies strictly between 90 −
	 * angleValue and 90 + angleValue degrees; with 12 that is about 1.361 to 1.780 radians. It
	 * calls angleOk on success and angleError otherwise.
	 */
	private boolean isAngleValidWithVertex(double[] vertexData, int width,
			int height) {
		
		PointF tl = new PointF((float)vertexData[0], (float)vertexData[1]);
		PointF tr = new PointF((float)vertexData[2], (float)vertexData[3]);
		PointF br = new PointF((float)vertexData[4], (float)vertexData[5]);
		PointF bl = new PointF((float)vertexData[6], (float)vertexData[7]);
		float atl = getAngle2Seg(tl, tr, br);
		float atr = getAngle2Seg(tr, tl, bl);
		float abr = getAngle2Seg(bl, tr, br);
		float abl = getAngle2Seg(br, tl, bl);
		DebugLog.i("tl弧度："+atl+"\ntl角度："+atl*180/Math.PI+"\ntr弧度："+atr+"\ntr角度："+atr*180/Math.PI+"\nbr弧度："+abr+"\nbr角度："+abr*180/Math.PI+"\nbl弧度："+abl+"\nbl角度："+abl*180/Math.PI+"\n12角度为"+12*Math.PI/180+"弧度");
		if(atl < (Math.PI/2+(double)angleValue*Math.PI/180)&&atl > (Math.PI/2-(double)angleValue*Math.PI/180)
				&&atr < (Math.PI/2+(double)angleValue*Math.PI/180)&&atr > (Math.PI/2-(double)angleValue*Math.PI/180)
				&&abl < (Math.PI/2+(double)angleValue*Math.PI/180)&&abl > (Math.PI/2-(double)angleValue*Math.PI/180)
				&&abr < (Math.PI/2+(double)angleValue*Math.PI/180)&&abr > (Math.PI/2-(double)angleValue*Math.PI/180)){
			DebugLog.i("angle:true");
			captureAct.get().angleOk();
			return true;
		}
		captureAct.get().angleError();
		return false;
	}
	/**
	 * Returns the angle at p1 between the segments to p2 and p3, in radians from 0 to π. atan2 is
	 * given x before y, so directions are measured from the y axis, but their difference is
	 * unchanged. A raw difference above π, such as 3π/2, is folded to 2π − 3π/2 = π/2.
	 */
	float getAngle2Seg(PointF p1,PointF p2,PointF p3){
		float p1p2x = p2.x-p1.x;
		float p1p2y = p2.y-p1.y;
		float p1p3x = p3.x-p1.x;
		float p1p3y = p3.y-p1.y;
		float arctan1 = (float) Math.atan2(p1p2x, p1p2y);
		float arctan2 = (float) Math.atan2(p1p3x, p1p3y);
		float angle = Math.abs(arctan1-arctan2);
		if(angle>Math.PI){
			angle = (float) (2*Math.PI-angle);
		}
		return angle;
	}

	/**
	 * Compares the quad area with the frame area. For 1280×720 (921,600) and areaScale 5, the quad
	 * needs at least 184,320 square pixels. Corners are truncated to int and side lengths to whole
	 * pixels before Heron's formula. isClose is called on success and takeClose otherwise.
	 */
	private boolean isAreaValidWithVertex(double[] vertex, int width, int height) {
		float vtx_area = 0.0f ;
		float im_area =  width*height;
		
		Point tl = new Point((int)vertex[0], (int)vertex[1]);
		Point tr = new Point((int)vertex[2], (int)vertex[3]);
		Point br = new Point((int)vertex[4], (int)vertex[5]);
		Point bl = new Point((int)vertex[6], (int)vertex[7]);
		
		float _distLt = getDistance(tl,tr);
		float _distLb = getDistance(bl,br);
		
		float _distMb = getDistance(tl,br);
		float _distMt = getDistance(tr,bl);
		
		float _distRt = getDistance(tl,bl);
		float _distRb = getDistance(tr,br);
		
		// Quad area as the sum of triangles (tl, tr, br) and (tr, br, bl) by Heron's formula
		float p = (_distLt+_distMb+_distRb)/2;
		vtx_area += (float) Math.sqrt(p*(p-_distLt)*(p-_distMb)*(p-_distRb));
		
		p = (_distLb+_distMt + _distRb)/2;
		vtx_area += (float) Math.sqrt(p*(p-_distLb)*(p-_distMt)*(p-_distRb));
		
		DebugLog.i("vertexarea:"+vtx_area+"\nimarea:"+im_area+"\nareaScale:"+areaScale);
		if((vtx_area*areaScale)>=im_area){
			DebugLog.i("area:true");
			captureAct.get().isClose();
			return true;
		}
			captureAct.get().takeClose();
		return false;
	}
	
	/**
	 * Euclidean distance truncated toward zero: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives
	 * 1.
	 */
	int getDistance(Point p1,Point p2){
		int dist	=	0;	
		int dx = p1.x - p2.x;
		int dy = p1.y - p2.y;
		dist = (int) Math.sqrt(dx*dx+dy*dy);
		return dist;
	}

	/**
	 * On the native path the allowed rectangle reaches height/hold pixels past each edge: for
	 * 1280×720 and hold 20 that is 36, giving left −36, top −36, right 1316, bottom 756.
	 * Rect.contains includes the left and top edges but not the right and bottom ones. It calls
	 * notOut on success and isOut otherwise.
	 */
	private boolean isPointsValidWithVertex(double[] vertex, int width, int height) {
		boolean result = false;

		Rect quad	=	new Rect();

		if(RecCardManager.getInstance().isNative()){
			quad.set(-(height/hold),-(height/hold), width + (height/hold), height + (height/hold));
		}else{
			quad.set(0, 0,	width,	height);
		}


		Point tl = new Point((int) vertex[0], (int) vertex[1]);
		Point tr = new Point((int) vertex[2], (int) vertex[3]);
		Point br = new Point((int) vertex[4], (int) vertex[5]);
		Point bl = new Point((int) vertex[6], (int) vertex[7]);

		if (quad.contains(tl.x, tl.y) && quad.contains(tr.x, tr.y)
				&& quad.contains(bl.x, bl.y) && quad.contains(br.x, br.y)) {
			result = true;
			DebugLog.i("point:true");
			captureAct.get().notOut();
		}else{
			captureAct.get().isOut();
		}
		return result;
	}
	
	// Counts bright samples in the upper-left part of the interleaved UV plane
	private int CardColorJudge(byte[] yuv,int w,int h){
		int temp = w*h;
		int count = 0;
		for(int j = h/16; j < h/2-h/16; j++){
			for(int i = w/16*2; i < (w/2-w/16)*2; i++){
				if((((int) yuv[j*w + i + temp])&0xFF)>0x90){
					count++;
				}
			}
		}
		if(count>255){
			return 1;
		}
		return 0;
	}
	
	private void savetofile(byte[] temp,int w,int h){
		gcount++;
		String rawPath = "/mnt/sdcard/test_"+gcount+".raw";
		String sizeTrailer="size=width=" + w + "height=" + h;
		byte[] buffer = new byte [sizeTrailer.length()];
    	try
    	{
    		for(int i=0;i<sizeTrailer.length();i++){ buffer[i]=(byte)sizeTrailer.charAt(i); }
			File file = new File(rawPath);
			OutputStream out = new FileOutputStream(file);
			out.write(temp, 0, w*h);
			out.write(buffer);
			out.close();
    	}
    	catch(Exception e)
    	{
    	}
	}
	
	private void savetoJPEG(byte[] data,int w,int h,String temp){
		
		gcount++;
		YuvImage img = null;
		Rect cropRect =	new Rect(0,0,w-1,h-1);
		img	=	new	YuvImage(data, ImageFormat.NV21, w,h, null);
		
					File imageFile_1 = new File(Environment.getExternalStorageDirectory(),temp+".jpg");
					if(imageFile_1.exists()){
						imageFile_1.delete();
					}
					try {
						File imageFile = new File(Environment.getExternalStorageDirectory(),temp+".jpg");
						OutputStream os;
						
						os = new FileOutputStream(imageFile);
						
						img.compressToJpeg(cropRect, 100, os);
						os.flush();
						os.close();					
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
	}

	/**
	 * Zeroes the luminance bytes along the edges of the rectangle from (tli,tlj) to (tri,trj): the
	 * top row, both side columns and the bottom row. The rows stop before column tri.
	 */
	void DrawQuad(byte[] m_yuvImage, int m_width, int m_height, int tli, int tlj,
			int tri, int trj) {
		int i, j, pt;
		for (j = tlj, i = tli; i < tri; i++) {
			pt = m_width * j + i;
			m_yuvImage[pt] = 0;
		}

		for (j = tlj + 1; j < trj; j++) {
			pt = m_width * j + tli;
			m_yuvImage[pt] = 0;
			pt = m_width * j + tri;
			m_yuvImage[pt] = 0;
		}

		for (j = trj, i = tli; i < tri; i++) {
			pt = m_width * j + i;
			m_yuvImage[pt] = 0;
		}
	}
	
	/**
	 * Writes the bitmap as a quality-80 JPEG named image_idcard.jpg in the DCIM folder on external
	 * storage, replacing any existing file.
	 */
	public void saveBitmap(Bitmap bitmap) {
		String path = Environment.getExternalStorageDirectory()+ File.separator + Environment.DIRECTORY_DCIM+ File.separator+"image_idcard.jpg";
		File file =	new File(path);
		try {
			FileOutputStream fileOutputStream	=	new FileOutputStream(file);
			if(bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream)){
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private boolean checkQuad(double[] vertexData) {
		boolean result = false;
		if(compareCount++ > CMP_THRESHOLD){
			return true;
		}
		DebugLog.i(""+compareCount+"");
		if(checkIndex+1 > sameCount){
			sameNum = 0;
			for (int i = 0; i < sameCount; i++) {
				if(lastQuad[i] != null){
					double[] lasttemp = lastQuad[i];
					if(checkDouble(lasttemp[0], vertexData[0])&&checkDouble(lasttemp[1], vertexData[1])
					&&checkDouble(lasttemp[2], vertexData[2])&&checkDouble(lasttemp[3], vertexData[3])
					&&checkDouble(lasttemp[4], vertexData[4])&&checkDouble(lasttemp[5], vertexData[5])
					&&checkDouble(lasttemp[6], vertexData[6])&&checkDouble(lasttemp[7], vertexData[7])){
						sameNum++;
						if(sameNum>=sameHold){
							return true;
						}
					}
				}
			}
		}
		if(checkIndex+1>sameCount){
			checkIndex = 0;
		}
		lastQuad[checkIndex] = new double[]{
				vertexData[0],vertexData[1],vertexData[2],vertexData[3],vertexData[4],vertexData[5],vertexData[6],vertexData[7]
		};
		checkIndex++;
		return result;
	}
	private boolean checkDouble(double a,double b){
		if(a>=b-30&&a<b+30){
			DebugLog.i("result:truea:"+a+"b:"+b);
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Accepts a card once its checkInfo string matches the one stored before it. With one slot,
	 * the first call stores the string and sets checkIndex to 1. The next call compares with slot
	 * 0 and returns true on a match; otherwise it overwrites slot 0. So two consecutive matching
	 * frames are needed. After more than CMP_THRESHOLD calls it returns true without comparing.
	 */
	public boolean checkIsEqual(CardInfo cardInfo){
		boolean result = false;
		if(compareCount++ > CMP_THRESHOLD){
			return true;
		}
	DebugLog.i("result:"+cardInfo.checkInfo());
		if(checkIndex+1 > doubleCheckSameCount){
			doubleCheckSameNum = 0;
			for (int i = 0; i < doubleCheckSameCount; i++) {
				if(lastResults[i] != null){
					String lasttemp = lastResults[i];
					if(mMatchType == matchTypt.PRECISEMATCH){
						if(lasttemp.equals(cardInfo.checkInfo())){
							doubleCheckSameNum++;
							if(doubleCheckSameNum>=doubleCheckSameHold){
								return true;
							}
						}
					}else if(mMatchType == matchTypt.FUZZYMATCH){
						// The allowed edit count scales with the stored string's length, not the
						// new one's.
						if(getLevenshteinDistance(lasttemp,cardInfo.checkInfo())<=lasttemp.length()*errRate){
							doubleCheckSameNum++;
							if(doubleCheckSameNum>=doubleCheckSameHold){
								return true;
							}
						}
					}
				}
			}
		}
		if(checkIndex+1>doubleCheckSameCount){
			checkIndex = 0;
		}
		lastResults[checkIndex] = cardInfo.checkInfo();
		checkIndex++;
		return result;
	}
	
	/**
	 * Computes Levenshtein distance with two rows sized by the shorter string; "kitten" and
	 * "sitting" give 3. A null argument throws IllegalArgumentException, and an empty string
	 * returns the other string's length.
	 */
	public static int getLevenshteinDistance(String s,String t){ 
	if(s==null||t==null){ 
	throw new IllegalArgumentException("Strings must not be null"); 
	} 
	
	int n=s.length();
	int m=t.length();
	
	if(n==0){ 
	return m; 
	}else if(m==0){ 
	return n; 
	} 
	
	// Swapping makes s the shorter string, so both rows take length min + 1.
	if(n>m){ 
	String tmp=s;
	s=t; 
	t=tmp; 
	n=m; 
	m=t.length(); 
	} 
	
	int p[]=new int[n+1];
	int d[]=new int[n+1];
	int _d[];
	
	int i;
	int j;
	
	char t_j;
	
	int cost;
	
	for(i=0;i<=n;i++){ 
	p[i]=i; 
	} 
	
	for(j=1;j<=m;j++){ 
	t_j=t.charAt(j-1); 
	d[0]=j; 
	
	for(i=1;i<=n;i++){ 
	cost=s.charAt(i-1)==t_j?0:1; 
	// Takes the cheapest of insertion (d[i-1]+1), deletion (p[i]+1) and substitution or match
	// (p[i-1]+cost).
	d[i]=Math.min(Math.min(d[i-1]+1,p[i]+1),p[i-1]+cost); 
	} 
	
	// The swap makes p the row just computed, so after the last column p[n] holds the distance.
	_d=p; 
	p=d; 
	d=_d; 
	} 
	
	return p[n]; 
	} 
	/**
	 * Rebuilds the most recent detection frame as a bitmap via a quality-80 JPEG; it returns null
	 * when no frame has been stored or when the conversion throws.
	 */
	public Bitmap getLastData(){
		Bitmap bm = null;
		if (lastData == null) {
			return null;
		}
		DebugLog.i("数据不为空"+lastData.length);
		try {
			YuvImage image = new YuvImage(lastData, ImageFormat.NV21, mPreviewWidth, mPreviewHeight, null);
			if(image!=null){
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				image.compressToJpeg(new Rect(0, 0, mPreviewWidth, mPreviewHeight),80, stream);
				bm = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
				return bm;
			}
		} catch (Exception e) {
		}
		return bm;
	}
}
