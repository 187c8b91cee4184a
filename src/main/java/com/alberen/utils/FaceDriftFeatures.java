/*
 * Splits face landmarks into six feature meshes (two brows, two eyes, nose, mouth), each a
 * FaceFeatures built from a fixed landmark range, and in combined mode merges them into one index,
 * vertex and texture set. prepare must run first: it stores a y-up copy of the landmarks that
 * maskMaps and externMap both read. maskMaps hands that copy straight to each feature. externMap
 * first turns it upright about landmark 9, then gives each feature the rotated points, their
 * normalized bounding box and the angle. Both paths stop at the first negative feature result;
 * otherwise, in combined mode, they rebuild the merged arrays.
 */
package com.alberen.utils;

import android.graphics.PointF;

import com.nativecore.utils.LogDebug;

public class FaceDriftFeatures {

	public static final int IDX_EYE_BROW_RIGHT = 0;
	public static final int IDX_EYE_BROW_LEFT = 1;
	public static final int IDX_EYE_EYE_LEFT = 3;
	public static final int IDX_EYE_EYE_RIGHT = 2;
	public static final int IDX_NOSE = 4;
	public static final int IDX_MOUTH = 5;
	public static final int FEATURES_CNT = 6;
	public static final int FEATURES_COMBINE_ONE = 1;
	private static final int PTCNT_EYE_BROW_LEFT = 10,
							PTCNT_EYE_BROW_RIGHT = 10,
							PTCNT_EYE_EYE_LEFT = 12,
							PTCNT_EYE_EYE_RIGHT = 12, 
							PTCNT_NOSE = 12, 
							PTCNT_MOUTH = 12;
	
	
	/**
	 * Both hold 95 points, which is the most landmarks prepare accepts.
	 */
	private PointF[] mRotatePt = null;
	private PointF[] mFlipPt = null;
	private PointF m_pot = new PointF();
	private float m_minX = 1, m_maxX = 0;
	private float m_minY = 1, m_maxY = 0;
	/**
	 * When true, the getters ignore their index and return the merged arrays, which stay null
	 * until the first maskMaps or externMap call.
	 */
	private boolean m_bIsTotalFeatures = false;
	private int[] m_TotalCoordIdx;
	private float[] m_TotalVertexs;
	private float[] m_TotalTextures;
	private FaceFeatures[] m_features = new FaceFeatures[FEATURES_CNT];
	private static final int LEFT_EYE = 39;
	private static final int RIGHT_EYE = 57;
	private static final int MAXILLARIA = 9;
	private static final String TAG = "FaceDriftPart";

	public FaceDriftFeatures(boolean isTotal) {
		m_bIsTotalFeatures = isTotal;
		initFeathure();
		mFlipPt = new PointF[95];
		for( int i=0; i<mFlipPt.length; i++ ){
			mFlipPt[i] = new PointF();
		}
		mRotatePt = new PointF[95];
		for( int i=0; i<mRotatePt.length; i++ ){
			mRotatePt[i] = new PointF();
		}
	}
	
	public int[] getCoordIdx(int idx) {
		if( m_bIsTotalFeatures ){
			return m_TotalCoordIdx;
		}else{
			return m_features[idx].getCoordIdx();
		}
	}

	public float[] getVertexCoord(int idx) {
		if( m_bIsTotalFeatures ){
			return m_TotalVertexs;
		}else{
			return m_features[idx].getVertexCoord();
		}
	}

	public float[] getTextureCoord(int idx) {
		if( m_bIsTotalFeatures ){
			return m_TotalTextures;
		}else{
			return m_features[idx].getTextureCoord();
		}
	}

	private void initFeathure() {
		// Each feature takes ptCnt consecutive landmarks from start to end inclusive, e.g. the
		// right brow 19..28 (10 points) and the mouth 75..86 (12 points); the centers are offset
		// the same way as start and end.
		int ptCnt = 0;
		int start = 0, end = 0;
		int centerX = 0, centerY = 0;
		
		// landmark index of the first eyebrow point
		int EyeBrow_Offset = 19;
		FaceFeatures f;
		
		for( int i=0; i<FEATURES_CNT; i++ ){
			switch( i  ){
			case IDX_EYE_BROW_RIGHT:
				ptCnt = PTCNT_EYE_BROW_RIGHT;
				start = 19;
				end = 9 + EyeBrow_Offset;
				centerX = 2 + EyeBrow_Offset;
				centerY = 7 + EyeBrow_Offset;
				break;
			case IDX_EYE_BROW_LEFT:
				ptCnt = PTCNT_EYE_BROW_LEFT;
				start = 10 + EyeBrow_Offset; 
				end = 19 + EyeBrow_Offset;
				centerX = 12 + EyeBrow_Offset;
				centerY = 17 + EyeBrow_Offset;
				break;
			case IDX_EYE_EYE_RIGHT:
				ptCnt = PTCNT_EYE_EYE_RIGHT;
				start = 20 + EyeBrow_Offset;
				end = 31 + EyeBrow_Offset;
				centerX = 23 + EyeBrow_Offset;
				centerY = 29 + EyeBrow_Offset;
				break;
			case IDX_EYE_EYE_LEFT:
				ptCnt = PTCNT_EYE_EYE_LEFT;
				start = 32 + EyeBrow_Offset;
				end = 43 + EyeBrow_Offset;
				centerX = 35 + EyeBrow_Offset;
				centerY = 41 + EyeBrow_Offset;
				break;
			case IDX_NOSE:
				ptCnt = PTCNT_NOSE;
				start = 44 + EyeBrow_Offset;
				end = 55 + EyeBrow_Offset;
				centerX = 46 + EyeBrow_Offset;
				centerY = 53 + EyeBrow_Offset;
				break;
			case IDX_MOUTH:
				ptCnt = PTCNT_MOUTH;
				start = 56 + EyeBrow_Offset;
				end = 67 + EyeBrow_Offset;
				centerX = 56 + EyeBrow_Offset;
				centerY = 62 + EyeBrow_Offset;
				break;
			}
			f = new FaceFeatures(i, ptCnt, start, end);
			f.setCenter(centerX, centerY);
			m_features[i] = f;
		}
	}
	
	/**
	 * scale is from / to in float, so to = 0 gives infinity or NaN. Index 0 sets a prepare scale
	 * on both eyes and its negation on the nose; 1 scales both brows, 2 both eyes, 3 the nose and
	 * 4 the mouth; any other index is ignored. Example: from 3, to 2 gives 1.5.
	 */
	public void setFeaturesScale(int index, int from, int to){
		float scale = (float)from / to;
		switch(index){
		case IDX_EYE_BROW_RIGHT:
			m_features[IDX_EYE_EYE_LEFT].setPrepareFeaturesScale(scale);
			m_features[IDX_EYE_EYE_RIGHT].setPrepareFeaturesScale(scale);
			m_features[IDX_NOSE].setPrepareFeaturesScale(-scale);
			break;
		case IDX_EYE_BROW_LEFT:
			m_features[IDX_EYE_BROW_RIGHT].setFeaturesScale(scale);
			m_features[IDX_EYE_BROW_LEFT].setFeaturesScale(scale);
			break;
		case IDX_EYE_EYE_RIGHT:
			m_features[IDX_EYE_EYE_LEFT].setFeaturesScale(scale);
			m_features[IDX_EYE_EYE_RIGHT].setFeaturesScale(scale);
			break;
		case 3:
			m_features[IDX_NOSE].setFeaturesScale(scale);
			break;
		case 4:
			m_features[IDX_MOUTH].setFeaturesScale(scale);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Number of meshes: one combined mesh or one per feature.
	 */
	public int getFeaturesCnt(){
		if( m_bIsTotalFeatures ){
			return FEATURES_COMBINE_ONE;
		}else{
			return FEATURES_CNT;
		}
	}
	
	private void pri_flip(PointF[] srcV, PointF[] dstV, int nScrnHeight) {
		for (int i = 0; i < srcV.length; i++) {
			dstV[i].x = srcV[i].x;
			dstV[i].y = nScrnHeight - srcV[i].y;
		}
	}
	
	private float get_angle_ccw_y(PointF[] landmarks,int leftEyeCornerIdx, int rightEyeCornerIdx, int noseTipIdx) {
		double dx = (landmarks[leftEyeCornerIdx].x + landmarks[rightEyeCornerIdx].x) / 2.0 - landmarks[noseTipIdx].x;
		double dy = (landmarks[leftEyeCornerIdx].y + landmarks[rightEyeCornerIdx].y) / 2.0 - landmarks[noseTipIdx].y;
		return (ShaderUtils.s_getRotation((float) dx, (float) dy) - 90.f + 360.f) % 360.f;
	}
	
	/**
	 * Bounding box of the rotated points in 0..1 screen units. A zero width or height is widened
	 * by 0.001 instead of failing, so it always returns 0 and features never get an empty range.
	 */
	private int pri_get_normal_border(PointF[] trisArea, int nScrnWidth, int nScrnHeight) {
		float x21, y21;
		m_minX = 1.0f; m_minY = 1.0f; m_maxX = 0.0f; m_maxY = 0.0f;
		for (int i = 0; i < trisArea.length; i++) {
			x21 = trisArea[i].x / nScrnWidth;
			y21 = trisArea[i].y / nScrnHeight;
			if (m_minX > x21) {
				m_minX = x21;
			}
			if (m_minY > y21) {
				m_minY = y21;
			}
			if (m_maxX < x21) {
				m_maxX = x21;
			}
			if (m_maxY < y21) {
				m_maxY = y21;
			}
		}
		if (m_minX == m_maxX) {
			LogDebug.i(TAG, "err minx == maxx " + m_minX);
			m_maxX = m_minX + 0.001f;
		}
		if (m_minY == m_maxY) {
			LogDebug.i(TAG, "err minY == maxY "+ m_minY);
			m_maxY = m_minY + 0.001f;
		}
		return 0;
	}
	
	/**
	 * Call this each frame before maskMaps or externMap; ldArray may hold at most 95 points.
	 */
	public void prepare(PointF[] ldArray, int w, int h){
		pri_flip(ldArray, mFlipPt, h);
	}
	
	/**
	 * Returns the last feature's result, or the first negative one, in which case the later
	 * features and the merge are skipped.
	 */
	public int  maskMaps(int width, int height){
		int ret = 0;
		for(int i=0; i<FEATURES_CNT; i++){
			ret = m_features[i].maskMaps(mFlipPt, width, height);
			if( ret < 0 ) return ret;
		}
		combineTexture();
		return ret;
	}
	
	public int externMap(int width, int height){
		float rotate = get_angle_ccw_y(mFlipPt, LEFT_EYE,
				RIGHT_EYE, MAXILLARIA);
		
		LogDebug.i(TAG, " nAngle " + rotate);
		// The steps below read the rotated points from mRotatePt, turned by the measured angle
		// about landmark 9.
		ShaderUtils.s_rotate_point(mFlipPt, mFlipPt[MAXILLARIA], rotate, m_pot, mRotatePt);
		pri_get_normal_border(mRotatePt, width, height);
		int ret = 0;
		for(int i=0; i<FEATURES_CNT; i++){
			m_features[i].setBorder(m_minX, m_maxX, m_minY, m_maxY);
			ret =m_features[i].extendMaps(mRotatePt, mFlipPt[MAXILLARIA], width, height, rotate);
			if( ret < 0 ) return  ret;
		}
		combineTexture();
		return ret;
	}
	
	/**
	 * Nothing may be called afterwards, because the features and point arrays are gone.
	 */
	public void release(){
		if (mFlipPt != null) {
			for (int i = 0; i < mFlipPt.length; i++) {
				mFlipPt[i] = null;
			}
			mFlipPt = null;
		}
		if (mRotatePt != null) {
			for (int i = 0; i < mRotatePt.length; i++) {
				mRotatePt[i] = null;
			}
			mRotatePt = null;
		}
		if( m_features != null ){
 			for(int i=0; i<m_features.length; i++){
 				m_features[i].release();
 				m_features[i] = null;
 			}
 			m_features = null;
		}
		if( m_TotalCoordIdx != null ) m_TotalCoordIdx = null;
	}
	
	/**
	 * Builds the merged index list only once; later calls return at once. Each feature's indices
	 * are shifted by the summed getVetrexCnt of the features before it, so if the first reports 10
	 * vertices, the second's index 0 becomes 10. The array has (68 - 12) * 3 = 168 slots, and the
	 * feature index arrays together must fit or the copy throws.
	 */
	private void queryTotalIdx(){
		if( m_TotalCoordIdx == null ){
			m_TotalCoordIdx = new int[(getTotalPoint()-12)*3];
		}else return;
		int index = 0;
		int offset = 0;
		for(int i=0; i<FEATURES_CNT; i++ ){
			int[] idx = m_features[i].getCoordIdx();
			for( int j=0; j<idx.length; j++){
				m_TotalCoordIdx[index] = idx[j]+offset;
				index++;
			}
			offset += m_features[i].getVetrexCnt();
		}
		
	}
	
	/**
	 * Allocated once with 68 * 3 = 204 floats but refilled on every call; features are copied in
	 * the same order as in queryTotalIdx.
	 */
	private void queryTotalVertex(){
		if( m_TotalVertexs == null ){
			m_TotalVertexs = new float[getTotalPoint()*3];
		}
		int index = 0;
		for(int i=0; i<FEATURES_CNT; i++ ){
			float[] v = m_features[i].getVertexCoord();
			for(int j=0; j<v.length; j++ ){
				m_TotalVertexs[index] = v[j];
				index++;
			}
		}
	}
	
	/**
	 * Same as queryTotalVertex, but with two floats per point, 136 in all.
	 */
	private void queryTotalTexture(){
		if( m_TotalTextures == null ){
			m_TotalTextures = new float[getTotalPoint()*2];
		}
		int index = 0;
		for(int i=0; i<FEATURES_CNT; i++ ){
			float[] t = m_features[i].getTextureCoord();
			for(int j=0; j<t.length; j++ ){
				m_TotalTextures[index] = t[j];
				index++;
			}
		}
	}
	
	/**
	 * Only combined mode merges; always returns 0.
	 */
	private int combineTexture(){
		if( m_bIsTotalFeatures ){
			queryTotalIdx();
			queryTotalVertex();
			queryTotalTexture();
		}
		return 0;
	}
	
	/**
	 * 68 is the sum of the six PTCNT values (two of 10 and four of 12).
	 */
	private int getTotalPoint(){
		//total hard code
		return 68;
	}
}
