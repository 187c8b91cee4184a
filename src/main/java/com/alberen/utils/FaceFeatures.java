/*
 * Turns one facial feature's run of landmark points into mesh data. That data is a triangle index
 * list fixed at construction, vertex positions in the -1..1 range with z set to 0, and texture
 * coordinates in 0..1. Each map call copies landmarks m_start through m_end into local point
 * arrays and can push them outwards from the midpoint of two chosen landmarks. It then divides
 * them by the image width and height and rewrites the flat output arrays in place. extendMaps also
 * remaps vertices through the setBorder box, so setBorder and setCenter need to be set before it
 * runs.
 */
package com.alberen.utils;

import android.graphics.PointF;

import com.nativecore.utils.LogDebug;

public class FaceFeatures 
{
	private static final String TAG = "FaceFeatures";
	public static final int IDX_EYE = 2;
	public static final int IDX_MOUTH = 4;
	public static final int IDX_NOSE = 3;
	public static final int IDX_EYE_BROW = 1;
	public static final int IDX_PREPARE = 0;
	private PointF m_pot = new PointF(); 
	private PointF m_center_pot = new PointF(); 
	private int m_nIdx = 0; 
	private int m_cnt = 0; 
	private int m_start = 0; 
	private int m_end = 0; 
	private float m_prepareExtendS = 0; 
	private float m_extendScale = 2.0f;
	/**
	 * Landmark number to local slot, filled by pri_fill_coord.
	 */
	private int []m_coord_map = null; 
	private float m_minX = 1.0f; 
	private float m_maxX = 0; 
	private float m_minY = 1.0f; 
	private float m_maxY = 0; 
	/**
	 * Landmark numbers, not local slots; they are translated through m_coord_map when used.
	 */
	private int m_comCenter_idx0 = 0;
	private int m_comCenter_idx1 = 0;
	private float[] mOutVertexCoord = null;
	private float[] mOutTextureCoord = null;
	private int[] m_OutCoordIdx;
	private PointF[] m_coordVertex;
	private PointF[] m_coordTexture;
	private PointF[] m_extendsPt;
	public int getVetrexCnt(){
		return m_cnt;
	}
	public void setCenter(int idx0, int idx1){
		m_comCenter_idx0 = idx0;
		m_comCenter_idx1 = idx1;
	}
	/**
	 * Keeps the main push distance strictly above the prepare distance: with a prepare scale of 3,
	 * a request of 2 or 3 becomes 4. Call setPrepareFeaturesScale first, since this check reads
	 * its current value.
	 */
	public void setFeaturesScale(float extendScale){
		m_extendScale = extendScale; 
		if(m_extendScale <= m_prepareExtendS){
			m_extendScale = m_prepareExtendS +1;
			LogDebug.i(TAG, " just m_extendScale " + m_extendScale + " <= m_prepareExtendS " + m_prepareExtendS);
		}
	}
	public void setPrepareFeaturesScale(float extendScale){
		m_prepareExtendS = extendScale; 
	}
	 
	public FaceFeatures(int featureIDX, int cnt, int start, int end)
	{
		m_nIdx = featureIDX;
		m_cnt = cnt;
		m_start = start;
		m_end = end;
		
		// Three indices per triangle and cnt - 2 triangles. The fixed tables below write 24
		// indices for the prepare and eyebrow kinds and 30 for the mouth, so those kinds need a
		// cnt of at least 10 and 12.
		m_OutCoordIdx = new int[(m_cnt - 2) * 3];
	
		pri_setCoordIdx(m_OutCoordIdx, m_cnt);
		
		this.mOutVertexCoord = new float[m_cnt * 3];
		this.mOutTextureCoord = new float[m_cnt * 2];
		this.m_coordVertex = new PointF[m_cnt];
		for(int n=0; n<m_cnt; n++){
			this.m_coordVertex[n] = new PointF();
		}
		this.m_coordTexture = new PointF[m_cnt];
		for(int n=0; n<m_cnt; n++){
			this.m_coordTexture[n] = new PointF();
		}
		
		this.m_extendsPt = new PointF[m_cnt];
		for(int n=0; n<m_cnt; n++){
			this.m_extendsPt[n] = new PointF();
		}
	}
	
	public int[] getCoordIdx(){
		return m_OutCoordIdx;
	}
	public float []getVertexCoord(){
		return mOutVertexCoord;
	}
	public float []getTextureCoord(){
		return mOutTextureCoord;
	}
	/**
	 * Copies landmarks m_start..m_end into outCoord from slot 0 and records each landmark's slot
	 * in m_coord_map, so later steps can address points by landmark number. The map is sized from
	 * the first input array seen and then reused. Landmarks outside the range keep slot 0.
	 */
	private void pri_fill_coord(PointF[] coord, PointF[] outCoord){
		int idx = 0;
		for(int nIdx = m_start; nIdx <= m_end; nIdx ++){
			outCoord[idx].x = coord[nIdx].x;
			outCoord[idx].y = coord[nIdx].y;
			if(null == m_coord_map){
				m_coord_map = new int[coord.length];
			}
			m_coord_map[nIdx] = idx;
			idx ++;
		}
	}
	/**
	 * The border remap works on values already divided by w and h, so pri_normalize must run
	 * before pri_map_zero_one.
	 */
	private int setCoordVertex(int w, int h, float rotation){
		pri_normalize(m_coordVertex, w, h);
		pri_map_zero_one(m_coordVertex);
		pri_fill_vertex_array(m_coordVertex, mOutVertexCoord);
		
		return 0;
	}
    	private int get_map_coord(int nIdx){ 
    		return m_coord_map[nIdx];
    	}
	/**
	 * Takes the midpoint of the two landmarks chosen with setCenter, so pri_fill_coord must have
	 * filled m_coord_map first.
	 */
	private void get_center_point(PointF[]pot, int nIdx0, int nIdx1){
		nIdx0 = get_map_coord(nIdx0);
		nIdx1 = get_map_coord(nIdx1);
		m_center_pot.x = (pot[nIdx0].x + pot[nIdx1].x) / 2;
		m_center_pot.y = (pot[nIdx0].y + pot[nIdx1].y) / 2;
	}
	private void ray_extend_border(PointF[] pot, int nIdx, float scale, int w, int h){
		
		nIdx = get_map_coord(nIdx);

		// push the point outwards from the center along its direction (degrees to radians)
		float gamma = ShaderUtils.s_getRotation(pot[nIdx].x - m_center_pot.x, pot[nIdx].y - m_center_pot.y);
		gamma *= (float) (Math.PI / 180);
		// Example: with the point at (110, 100), the center at (100, 100) and scale 5, a direction
		// angle of 0 gives (115, 100). Results are clamped to 0..w and 0..h.
		float dx = pot[nIdx].x + (float) Math.cos(gamma) * scale;
		float dy = pot[nIdx].y + scale * (float) Math.sin(gamma);
		pot[nIdx].x = pri_saturae(dx, 0, w);
		pot[nIdx].y = pri_saturae(dy, 0, h);
	}
	/**
	 * A scale of zero or below leaves the points untouched. The center is computed once, before
	 * any point moves, so every ray starts from the same midpoint even though the two center
	 * landmarks are pushed too.
	 */
	private void pri_adjust_border(PointF[] pot, float scale, int w, int h){
		if(scale <= 0){
			return;
		}

		get_center_point(pot, m_comCenter_idx0, m_comCenter_idx1);
		for(int nIdx = m_start; nIdx <= m_end; nIdx ++){
			ray_extend_border(pot, nIdx, scale, w, h);
		}
	}
    	private int setCoordTexture(int w, int h, float rotation){
    		pri_normalize(m_coordTexture, w, h);
    		pri_fill_texture_array(m_coordTexture, mOutTextureCoord);
		return 0;
	}
    	public void  setBorder(float minX, float maxX, float minY, float maxY){
		m_minX = minX;
		m_maxX = maxX;
		m_minY = minY;
		m_maxY = maxY; 
    	}
	private boolean pri_is_prepareExtend(){
		return m_prepareExtendS > 0.0f;
	}
	/**
	 * Unlike extendMaps, there is no border remap and no rotation. With a positive prepare scale,
	 * vertex and texture points get the same pushed copy; otherwise they get the raw landmarks.
	 * Both are then divided by w and h, so vertex output spans -1..1 of the whole image.
	 */
	public int maskMaps(PointF[] inCoord, int w, int h){
		if(pri_is_prepareExtend()){
			pri_fill_coord(inCoord, m_extendsPt);
			pri_adjust_border(m_extendsPt, m_prepareExtendS, w, h);
			pri_dump_point(m_extendsPt, m_coordVertex);
			pri_dump_point(m_extendsPt, m_coordTexture);
		}else{
			pri_fill_coord(inCoord, m_coordVertex);
			pri_fill_coord(inCoord, m_coordTexture);
		}

		pri_normalize(m_coordVertex, w, h);
		pri_normalize(m_coordTexture, w, h);
		pri_fill_vertex_array(m_coordVertex, mOutVertexCoord);
		pri_fill_texture_array(m_coordTexture, mOutTextureCoord);

		return 0; 
	}
	/**
	 * Vertex points are pushed by m_extendScale and remapped into the setBorder box. Texture
	 * points get the same pushed shape passed through ShaderUtils.s_rotate_point with the negated
	 * rotation about center. Returns 0, since both helpers return 0.
	 */
	public int extendMaps(PointF[] inCoord, PointF center, int w, int h, float rotation){
		pri_fill_coord(inCoord, m_extendsPt);

		pri_adjust_border(m_extendsPt, m_extendScale, w, h); 
		pri_dump_point(m_extendsPt, m_coordVertex);
		
		ShaderUtils.s_rotate_point(m_extendsPt, center, -rotation, m_pot, m_coordTexture);
		
		int ret = setCoordVertex(w, h, rotation);
		if(ret >= 0){
			ret = setCoordTexture(w, h, rotation);
		}
		return ret;
	}
	
	/**
	 * Drops the point and output arrays. Afterwards the getters return null and any map call
	 * throws NullPointerException.
	 */
	public void release()
	{
		m_pot = null;
		m_OutCoordIdx = null;
		this.mOutVertexCoord = null;
		this.mOutTextureCoord = null;
		if(this.m_coordVertex != null){
			for(int n=0; n<m_cnt; n++){
				this.m_coordVertex[n] = null;
			}
			this.m_coordVertex = null;
		}
		if(this.m_coordTexture != null){
			for(int n=0; n<m_cnt; n++){
				this.m_coordTexture[n] = null;
			}
			this.m_coordTexture = null;
		}
		if(this.m_extendsPt != null){
			for(int n=0; n<m_cnt; n++){
				this.m_extendsPt[n] = null;
			}
			this.m_extendsPt = null;
		}
	}
	/**
	 * Copies values into dst's existing PointF objects, so dst keeps its own instances. dst must
	 * be at least as long as src.
	 */
	private void pri_dump_point(PointF[]src, PointF[]dst){
		for(int nIdx = 0; nIdx < src.length; nIdx ++){
			dst[nIdx].x = src[nIdx].x;
			dst[nIdx].y = src[nIdx].y;
		}
	}
	/**
	 * Chooses the triangle list by feature kind. Prepare/eyebrow and mouth use fixed tables over
	 * local slots. Other kinds use a fan where triangle n is (0, n+1, n+2); for example, cnt 5
	 * gives 0,1,2 then 0,2,3 then 0,3,4.
	 */
	private void pri_setCoordIdx(int[]OutCoordIdx, int cnt)
	{		
		if ((m_nIdx == FaceFeatures.IDX_PREPARE) || (m_nIdx == FaceFeatures.IDX_EYE_BROW)) {
			OutCoordIdx[0] = 1;
			OutCoordIdx[1] = 0;
			OutCoordIdx[2] = 9;
			OutCoordIdx[3] = 9;
			OutCoordIdx[4] = 2;
			OutCoordIdx[5] = 1;

			OutCoordIdx[6] = 8;
			OutCoordIdx[7] = 2;
			OutCoordIdx[8] = 9;
			OutCoordIdx[9] = 7;
			OutCoordIdx[10] = 2;
			OutCoordIdx[11] = 8;

			OutCoordIdx[12] = 7;
			OutCoordIdx[13] = 3;
			OutCoordIdx[14] = 2;
			OutCoordIdx[15] = 6;
			OutCoordIdx[16] = 3;
			OutCoordIdx[17] = 7;

			OutCoordIdx[18] = 6;
			OutCoordIdx[19] = 4;
			OutCoordIdx[20] = 3;
			OutCoordIdx[21] = 5;
			OutCoordIdx[22] = 4;
			OutCoordIdx[23] = 6;

		}
		else if (m_nIdx == FaceFeatures.IDX_MOUTH) {
			
			 OutCoordIdx[0] = 0;
			 OutCoordIdx[1] = 11;
			 OutCoordIdx[2] = 10;

			 OutCoordIdx[3] = 0;
			 OutCoordIdx[4] = 10;

			 OutCoordIdx[5] = 1;
			 OutCoordIdx[6] = 1;
			 OutCoordIdx[7] = 10;
			 OutCoordIdx[8] = 9;

			 OutCoordIdx[9] = 1;
			 OutCoordIdx[10] = 9;
			 OutCoordIdx[11] = 2;

			 OutCoordIdx[12] = 2;
			 OutCoordIdx[13] = 9;
			 OutCoordIdx[14] = 3;

			 OutCoordIdx[15] = 3;
			 OutCoordIdx[16] = 9;
			 OutCoordIdx[17] = 4;

			 OutCoordIdx[18] = 4;
			 OutCoordIdx[19] = 9;
			 OutCoordIdx[20] = 5;

			 OutCoordIdx[21] = 5;
			 OutCoordIdx[22] = 9;
			 OutCoordIdx[23] = 6;

			 OutCoordIdx[24] = 6;
			 OutCoordIdx[25] = 9;
			 OutCoordIdx[26] = 8;

			 OutCoordIdx[27] = 6;
			 OutCoordIdx[28] = 8;
			 OutCoordIdx[29] = 7;

		}
		else {
			
			for (int nIdx = 0; nIdx < cnt - 2; nIdx ++)
			 {
				 OutCoordIdx[3 * nIdx + 0] = 0;
				 OutCoordIdx[3 * nIdx + 1] = nIdx + 1;
				 OutCoordIdx[3 * nIdx + 2] = nIdx + 2;

			 }
		}  
	}
 
	/**
	 * Maps 0..1 to -1..1 via 2v - 1 (for example, 0.25 becomes -0.5) and writes three floats per
	 * point with z set to 0.
	 */
	private int pri_fill_vertex_array(PointF[]coord, float[]vertexCoord){
		for(int n=0; n<coord.length; n++){
			vertexCoord[3*n] = 2*coord[n].x - 1; 
			vertexCoord[3*n+1] = 2*coord[n].y - 1;
			vertexCoord[3*n+2] = 0;

		} 
		return 0;
	}
    	/**
    	 * Writes two floats per point, unchanged from the values already divided by width and
    	 * height.
    	 */
    	private int pri_fill_texture_array(PointF[]coord, float[]vertexCoord){
		for(int n=0; n<coord.length; n++){
			vertexCoord[2*n] = coord[n].x;
			vertexCoord[2*n+1] = coord[n].y;

		} 
		return 0;
	}
    	/**
    	 * Rescales against the setBorder box: with minX 0.2 and maxX 0.6, x 0.4 becomes 0.5. The
    	 * defaults (min 1, max 0) divide by -1, and equal bounds give infinite or NaN floats
    	 * rather than an exception.
    	 */
    	private int pri_map_zero_one(PointF[] pot){
    		for(int n=0; n<pot.length; n++){
		 	pot[n].x = (pot[n].x  - m_minX) / (m_maxX - m_minX);
		 	pot[n].y = (pot[n].y  - m_minY) / (m_maxY - m_minY);
		}
		return 0;
    	}
	/**
	 * Turns pixel positions into fractions of the image; for example, x 320 with width 640 becomes
	 * 0.5.
	 */
	private void pri_normalize(PointF[] coordTexture, int width, int height)
	{
		for(int n=0; n<coordTexture.length; n++){
			coordTexture[n].x = coordTexture[n].x / width;
			coordTexture[n].y = coordTexture[n].y / height;
		}
	}
	/**
	 * Clamps to min..max. The min check runs first, so if min exceeds max the result is max.
	 */
	private float pri_saturae(float value, float min, float max){
		if(value < min){
			value = min;
		}
		if(value > max){
			value = max;
		}
		return value;
	}
}
