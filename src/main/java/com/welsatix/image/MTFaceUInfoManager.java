/*
 * Reads a prop effect's JSON config, choosing config2 over config, from app assets or from a file
 * path, and parses it into an MTFaceUInfoBean. Its texture entries are grouped by face index, and
 * shared index-0 entries are merged into every other face. For each texture it then builds the
 * list of frame image paths that exist on disk. Callers must run one of the init methods first;
 * every later query reads m_TextureList and m_GiftUrlListArray through checkFaceIndex and
 * checkIndex, and both depend on faceCount from the config. setEndOfFlag stops frame lookups until
 * clear() is called, and release() drops the maps altogether.
 */
package com.welsatix.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.math.MTMathUtils;
import com.welsatix.utils.MTFileUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTStringUtils;
import com.welsatix.utils.MTUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MTFaceUInfoManager {

    private final static String TAG = "MTFaceUInfoManager";

    /**
     * Texture entries with this face index are shared ones; parseFaceUJson appends them to every
     * other face index when at least one other index exists.
     */
    private final static int COMMON_EFACEINDEX = 0;

    private String m_EffectName; //道具名
    private String m_EffectID;
    private int m_Type; //道具类型
    private int m_Loop; //道具是否循环
    private String m_Version;
    private String m_Music; //道具音乐
    private int m_Framerate;
    /**
     * Set from the config's sefacecount; it stays 0 when no config has loaded. checkFaceIndex
     * reads it, so with a value of 1 or less every face index collapses to 1.
     */
    private int faceCount = 0; // 人脸数
    private String instructions;


    private MTFaceUInfoBean mFaceUInfoBean = null;

    /**
     * Texture beans grouped by efaceindex, each list in config order with any shared entries
     * appended after. Key 0 stays only when it is the sole key.
     */
    private Map<Integer, List<MTFaceUInfoBean.TextureBean>> m_TextureList = null;
    /**
     * Per face index, element i is a List<String> of the existing frame image paths for texture i;
     * readers cast each element back to List<String>.
     */
    private Map<Integer, List<Object>> m_GiftUrlListArray = null; //道具贴图图片urls
    private String m_FaceuGiftFolder = null; // 存放道具图片的文件夹
    /**
     * When true, getPropertyImageUrlList returns null; only clear() resets it.
     */
    private boolean m_EndOfFlags = false;

    /**
     * Only the texture map is created here; the url map stays null until a load builds it.
     */
    public MTFaceUInfoManager() {
        m_TextureList = new HashMap<>();
    }

    /**
     * 从assets目录加载配置和图片url
     * @param context
     * @param faceuGiftFolder
     * @return 0 成功 其他失败
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int initWithAssetsConfig(Context context, String faceuGiftFolder) {
        // Passing the context makes loadFaceUConfig open the config through the app's AssetManager
        // instead of a file stream.
        return loadFaceUConfig(context, faceuGiftFolder);
    }

    /**
     * 从sd卡（外部存储）加载配置和图片url
     * @param faceuGiftFolder
     * @return 0 成功 其他失败
     */
    public int initWithLocalConfig(String faceuGiftFolder) {
        // A null context makes loadFaceUConfig open the config as a plain file.
        return loadFaceUConfig(null, faceuGiftFolder);
    }

    /**
     * 读取FaceU配置然后初始化相关变量
     * @param faceuGiftFolder 道具文件夹
     * @return 0 成功 其他失败
     */
    private int loadFaceUConfig(Context context, String faceuGiftFolder) {
        // 读取配置文件config2，不存在则读取config
        String configFilePath = MTStringUtils.appendUrlString(faceuGiftFolder, "config2");
        // config2 takes priority; when neither file exists the method returns -23 without reading
        // anything.
        if (!MTFileUtils.isFileExists(configFilePath)) {
            configFilePath = MTStringUtils.appendUrlString(faceuGiftFolder, "config");
            if (!MTFileUtils.isFileExists(configFilePath)) {
                MTLog.i(TAG, "loadFaceUConfig");
                return -23;
            }
        }

        // Lines are joined with no separator, so the JSON text loses its line breaks but keeps
        // every other character.
        String result = "";
        try {
            InputStreamReader isr = null;
            if (context != null) {
                isr = new InputStreamReader(context.getAssets().open(configFilePath));
            } else {
                isr = new InputStreamReader(new FileInputStream(configFilePath));
            }
            BufferedReader br = new BufferedReader(isr);
            String mimeTypeLine = null ;
            while ((mimeTypeLine = br.readLine()) != null) {
                result += mimeTypeLine;
            }
            br.close() ;
            isr.close() ;
        } catch(IOException e) {
            e.printStackTrace();
            MTLog.i(TAG, "loadFaceUConfig");
            // A read failure on either source returns -65553 and leaves the folder and parsed
            // state untouched.
            return -65553;
        }

        // Stored before building paths because getGiftUrlListArray prefixes every image path with
        // this folder.
        m_FaceuGiftFolder = faceuGiftFolder;

        // 解析JSON
        int ret = parseFaceUJson(result);
        // Parse failures pass their own code through: -65554 for an empty string, -35 for no bean,
        // -65555 for an exception.
        if (ret != 0) {
            MTLog.i(TAG, "loadFaceUConfig");
            return ret;
        }

        // getGiftUrlListArray reuses a non-empty map and parseFaceUJson appends to m_TextureList,
        // so loading again on one instance needs clear() first.
        m_GiftUrlListArray = getGiftUrlListArray();
        if (m_GiftUrlListArray == null) {
            MTLog.i(TAG, "loadFaceUConfig");
            // Null here means there were no textures, or a frame image after its skip range was
            // missing.
            return -65556;
        }

        return ret;
    }

    /**
     * 解析道具Json数据
     * @param faceUJson
     * @return 0 成功 其他失败
     */
    private int parseFaceUJson(String faceUJson) {
        if (!MTUtils.isValidString(faceUJson)) {
            return -65554;
        }

        try {
            mFaceUInfoBean = MTJSONUtils.fromJson(faceUJson, MTFaceUInfoBean.class);

            if (mFaceUInfoBean == null) {
                // A config that maps to no object is rejected before any field is copied.
                return -35;
            }

            //parse data from json
            m_EffectName = mFaceUInfoBean.getName();
            m_EffectID = mFaceUInfoBean.getID();
            m_Type = mFaceUInfoBean.getType();
            m_Loop = mFaceUInfoBean.getLoop();
            m_Version = mFaceUInfoBean.getVersion();
            m_Music = mFaceUInfoBean.getMusic();
            m_Framerate = mFaceUInfoBean.getFramerate();
            instructions = mFaceUInfoBean.getInstructions();

            //parse Texture
            faceCount = mFaceUInfoBean.getSefacecount();

            // A missing texture array throws here; the catch below turns that into -65555.
            for (int i = 0; i < mFaceUInfoBean.texture.size(); i++) {
                MTFaceUInfoBean.TextureBean texture = mFaceUInfoBean.texture.get(i);
                if (texture != null) {
                    // Groups textures by face index. For example, entries with indexes 0, 1, 1, 2
                    // give {0:[a], 1:[b,c], 2:[d]}.
                    if (m_TextureList.get(texture.efaceindex) != null) {
                        m_TextureList.get(texture.efaceindex).add(texture);
                    } else {
                        List<MTFaceUInfoBean.TextureBean> textureBeanList = new ArrayList<>();
                        textureBeanList.add(texture);
                        m_TextureList.put(texture.efaceindex, textureBeanList);
                    }
                }
            }

            //efaceindex=0的公共贴图合并到其他各人脸索引的贴图中
            if (m_TextureList.keySet().size() > 1 && m_TextureList.containsKey(COMMON_EFACEINDEX)) {
                List<MTFaceUInfoBean.TextureBean> commonTextureList = m_TextureList.remove(COMMON_EFACEINDEX);
                for (int efaceindex : m_TextureList.keySet()) {
                    m_TextureList.get(efaceindex).addAll(commonTextureList);
                }
            }

            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -65555;
        }
    }

    /**
     * 预处理道具图片url
     * @return Array[ArrayList[ArrayList[url]]]，
     * 第一维efaceindex，第二维贴图，第三维贴图图片，值为图片url
     */
    public Map<Integer, List<Object>> getGiftUrlListArray() {
        // An empty texture map yields null, which loadFaceUConfig reports as -65556.
        if (m_TextureList.isEmpty()) {
            return null;
        }

        // Paths are built only once; a filled map is returned as is until clear() empties it.
        if (m_GiftUrlListArray == null || m_GiftUrlListArray.isEmpty()) {
            for (int faceIndex : m_TextureList.keySet()) {

                int textureNum = getTextureNum(faceIndex);
                for (int i = 0; i < textureNum; ++i) {
                    List<String> imageNameList = new ArrayList<String>();
                    // The frame count below includes skipcount. With mframeCount 10 and skipcount
                    // 2, j runs from 0 to 11; a missing image at j 0 or 1 is skipped, but one at j
                    // 2 or later aborts the whole build.
                    int skipCount = getSkipCount(faceIndex, i);

                    for (int j = 0; j < getTextureFrameCount(faceIndex, i) ; ++j) {
                        String name = getImageFolderName(faceIndex, i, j);
                        // Path shape is folder/imageName/imageName + j + ".png"; with folder "/p",
                        // imageName "x" and j 3 this gives "/p/x/x3.png".
                        String imageFilePath = m_FaceuGiftFolder + "/" + name + "/" + GetImageName(faceIndex, i, j);
                        if (!MTFileUtils.isFileExists(imageFilePath)) {
                            MTLog.e(TAG, "getGiftUrlListArray file not exist:" + imageFilePath);
                            // 如果有skipCount,配置文件里count会比实际多skipCount,所以这里若前skipCount个图片缺失则忽略
                            if (j >= skipCount) {
                                return null;
                            }
                        } else {
                            imageNameList.add(imageFilePath);
                        }
                    }

                    // Lists are added in texture order, so list position i in each face's entry
                    // matches texture index i.
                    if (m_GiftUrlListArray == null) {
                        m_GiftUrlListArray = new HashMap<>();
                    }
                    if (m_GiftUrlListArray.get(faceIndex) != null) {
                        m_GiftUrlListArray.get(faceIndex).add(imageNameList);
                    } else {
                        List<Object> urlList = new ArrayList<>();
                        urlList.add(imageNameList);
                        m_GiftUrlListArray.put(faceIndex, urlList);
                    }
                }
            }
        }
        return m_GiftUrlListArray;
    }

    /**
     * 获取指定展示索引的所有道具图片url，用于图片贴图
     * @param faceIndex
     * @param displayIndex
     * @return
     */
    public List<String> getPropertyImageUrlList(int faceIndex, int displayIndex) {
        // A negative display index is treated as the first frame.
        if (displayIndex < 0) {
            displayIndex = 0;
        }

        // Null when nothing loaded, when path building failed, or after setEndOfFlag.
        if (m_TextureList.size() == 0 || m_GiftUrlListArray == null || m_EndOfFlags) {
            return null;
        }
        faceIndex = checkFaceIndex(faceIndex);

        MTLog.i(TAG, "getPropertyImageUrlList: faceIndex=" + faceIndex + " faceCount=" + m_GiftUrlListArray.keySet().toString());
        // A missing face is rejected up front only for multi-face props; otherwise an absent key
        // throws inside the try below and an empty list is returned.
        if (!m_GiftUrlListArray.keySet().contains(faceIndex) && faceCount > 1) {
            return null;
        }

        List<String> propertyImageUrlList = new ArrayList<>();
        try {
            for (int i = 0; i < m_GiftUrlListArray.get(faceIndex).size(); ++i) {
                List<String> imageNameArrayList = (List<String>) m_GiftUrlListArray.get(faceIndex).get(i);
                if (null != imageNameArrayList && imageNameArrayList.size() > 0) {
                    // Chooses one frame per texture. With 5 paths and displayIndex 7, a looping
                    // prop gives index 7 % 5 = 2, while m_Loop 0 holds the last frame, index 4.
                    // Textures whose path list is empty add nothing.
                    int index = displayIndex % imageNameArrayList.size();
                    if (displayIndex >= imageNameArrayList.size() && 0 == m_Loop) {
                        index = imageNameArrayList.size() - 1;
                    }
                    propertyImageUrlList.add(imageNameArrayList.get(index));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return propertyImageUrlList;
    }

    /**
     * 设置结束标志位
     * @return 0 成功
     */
    public int setEndOfFlag() {
        // Stays set until clear(); it affects only getPropertyImageUrlList.
        m_EndOfFlags = true;
        return 0;
    }

    /**
     * 获取贴图图片数
     * @param faceIndex
     * @return
     */
    public int GetImageTotalNum(int faceIndex) {
        int imageNum = 0;

        // The sum uses getTextureFrameCount, so each texture's skip frames are counted too.
        for (int i = 0; i < getTextureNum(faceIndex); ++i) {
            imageNum += getTextureFrameCount(faceIndex, i);
        }

        return imageNum;
    }

    /**
     *获取动画道具最大人脸数
     * @return 动画道具最大人脸数
     */
    public int getFaceCount() {
        // Props without a face count report 1 once image paths were built, and 0 otherwise.
        if (faceCount == 0) {
            return m_GiftUrlListArray != null ? 1 : 0;
        }
        return faceCount;
    }

    public int getFramerate() {
        return m_Framerate;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public int getTextureNum(int faceIndex) {
        int textureNum = 0;
        // checkFaceIndex maps every negative index to 1, so the branch below always receives the
        // normalized value.
        faceIndex = checkFaceIndex(faceIndex);
        try {
            //人脸索引小于0表示获取所有人脸索引的贴图总数
            if (faceIndex < 0) {
                for (int efaceIndex : m_TextureList.keySet()) {
                    textureNum += m_TextureList.get(efaceIndex).size();
                }
            } else {
                textureNum = m_TextureList.get(faceIndex).size();
            }
        } catch (Exception e) {
            // A face index with no texture list throws here and is caught, so the method returns
            // 0.
            e.printStackTrace();
        }

        return textureNum;
    }

    /**
     * 获取贴图在视频中x坐标偏移量
     * @param faceIndex 人脸索引
     * @param index 贴图索引
     * @return 视频中x坐标偏移量
     */
    public int getTextureX(int faceIndex, int index) {
        // Like the layout getters below it, this maps the face index through checkFaceIndex and
        // wraps the texture index through checkIndex. A face index with no list throws
        // NullPointerException, since no catch wraps this call.
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).anchor_offset_x;
    }

    /**
     * 获取贴图在视频中y坐标偏移量
     * @param faceIndex 人脸索引
     * @param index 贴图索引
     * @return 视频中y坐标偏移量
     */
    public int getTextureY(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).anchor_offset_y;
    }

    /**
     * 贴纸类道具横屏x坐标偏移量
     * @param faceIndex
     * @param index
     * @return
     */
    public int getTextureLandAnchorOffsetX(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).land_anchor_offset_x;
    }

    /**
     * 贴纸类道具横屏y坐标偏移量
     * @param faceIndex
     * @param index
     * @return
     */
    public int getTextureLandAnchorOffsetY(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).land_anchor_offset_y;
    }

    /**
     * 获取贴图图片在视频中宽度
     * @param faceIndex 人脸索引
     * @param index 贴图索引
     * @return 视频中贴图图片宽度
     */
    public int getTextureW(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        // Returns the bean's asize_offset_x field as stored, with no scaling.
        return m_TextureList.get(faceIndex).get(index).asize_offset_x;
    }

    /**
     * 获取贴图图片在视频中高度
     * @param faceIndex 人脸索引
     * @param index 贴图索引
     * @return 视频中贴图图片高度
     */
    public int getTextureH(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).asize_offset_y;
    }

    /**
     * 获取道具贴图索引，
     * 若贴图索引值大于贴图实际数量，则返回值为index对贴图数量取模
     * @param FaceIndex
     * @param index
     * @return
     */
    private int checkIndex(int FaceIndex, int index) {
        // Wraps an index past the end with modulo, so index 7 over 3 textures becomes 1. A
        // negative index is left unchanged and fails in List.get.
        if (index >= m_TextureList.get(FaceIndex).size()) {
            index = index % m_TextureList.get(FaceIndex).size();
        }
        return index;
    }

    //人脸索引越界或道具人脸数不超过1时，人脸索引默认取1，用于兼容老道具
    private int checkFaceIndex(int faceIndex) {
        // With faceCount 3, index 2 stays 2, while 4 and -1 become 1. With faceCount 0 or 1, every
        // index becomes 1.
        if (faceIndex < 0 || faceIndex > faceCount) {
            faceIndex = 1;
        }
        if (faceCount <= 1) {
            faceIndex = 1;
        }
        return faceIndex;
    }

    public int getTexExpressionType(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).expressiontype;
    }

    /**
     * 获取视频道具贴图跳过的开头帧数
     * @param faceIndex
     * @param index
     * @return
     */
    public int getSkipCount(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        // skipcount is the number of leading frames in the texture's image set;
        // getTextureFrameCount adds it to mframeCount.
        return m_TextureList.get(faceIndex).get(index).skipcount;
    }

    /**
     * 获取贴图半径类型
     * @param faceIndex
     * @param index
     * @return
     */
    public int getTextureRadiusType(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).radius_Type;
    }

    /**
     * 获取贴图半径
     * @param faceIndex
     * @param index
     * @return
     */
    public int getTextureRadius(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).mradius;
    }

    /**
     * 获取贴图中点类型
     * @param faceIndex
     * @param index
     * @return
     */
    public int getTextureMidType(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).mid_Type;
    }

    /**
     * 获取贴图缩放类型
     * @param faceIndex
     * @param index
     * @return
     */
    public int getTextureScaleType(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).scale_Type;
    }

    /**
     * 获取贴图缩放比例
     * @param faceIndex
     * @param index
     * @return
     */
    public float getTextureScaleRatio(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).scale_ratio;
    }

    /**
     * 获取横屏贴图缩放比例*/
    public float getTextureLandScaleRatio(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).land_scale_ratio;
    }


    /**
     * 获取贴图人脸个数
     * @param faceIndex
     * @param index
     * @return
     */
    public int getTextureFaceCount(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).mfaceCount;
    }

    /**
     * 获取贴图图片数组大小
     * @param faceIndex
     * @param index
     * @return
     */
    public int getTextureFrameCount(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        // Count of image slots including skipped leading frames; mframeCount 10 and skipcount 2
        // give 12.
        return m_TextureList.get(faceIndex).get(index).mframeCount + m_TextureList.get(faceIndex).get(index).skipcount;
    }

    /**
     * 获取指定贴图的图片url数目
     * @param faceIndex
     * @param index
     * @return
     */
    public int getPropertyImageUrlListSize(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        // The texture index wraps against the texture list, which has the same length as this
        // face's url list. The returned size can be smaller than getTextureFrameCount when skipped
        // frames were missing on disk.
        return ((List<String>) m_GiftUrlListArray.get(faceIndex).get(index)).size();
    }

    public int getTextureMaxFrameCount() {
        // Maximum mframeCount across every face and texture. skipcount is not added here, and no
        // textures give 0.
        int maxFrameCount = 0;
        for (int efaceIndex : m_TextureList.keySet()) {
            List<MTFaceUInfoBean.TextureBean> beanList = m_TextureList.get(efaceIndex);
            int size = beanList.size();
            for (int i = 0; i < size; ++i) {
                if (maxFrameCount < beanList.get(i).mframeCount) {
                    maxFrameCount = beanList.get(i).mframeCount;
                }
            }
        }
        return maxFrameCount;
    }

    /**
     * 获取所有贴图帧数的最小公倍数
     * @param faceIndex
     * @return
     */
    public int getTextureFrameCntMultiple(int faceIndex) {
        // Starts at 1, so a face with no textures gives 1. Frame counts 4 and 6 give 12.
        int frameCnt = 1;
        faceIndex = checkFaceIndex(faceIndex);
        try {
            for (int i = 0; i < m_TextureList.get(faceIndex).size(); ++i) {
                frameCnt = MTMathUtils.minCommonMultiple(frameCnt, m_TextureList.get(faceIndex).get(i).mframeCount);
            }
        } catch (Exception e) {
        }

        return frameCnt;
    }

    public String getTextureFolderName(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        // Wraps the index inline the same way checkIndex does.
        if (index >= m_TextureList.get(faceIndex).size()) {
            index = index % m_TextureList.get(faceIndex).size();
        }
        return m_TextureList.get(faceIndex).get(index).imageName;
    }

    /**
     * 获取贴图中点x坐标
     * @param faceIndex
     * @param index
     * @return
     */
    public float getTextureMidX(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).mid_x;
    }

    /**
     * 获取贴图中点y坐标
     * @param faceIndex
     * @param index
     * @return
     */
    public float getTextureMidY(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).mid_y;
    }

    /**
     * 获取贴图移动中点x坐标
     * @param faceIndex
     * @param index
     * @return
     */
    public float getTextureNewMidX(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).new_mid_x;
    }

    /**
     * 获取贴图移动中点y坐标
     * @param faceIndex
     * @param index
     * @return
     */
    public float getTextureNewMidY(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).new_mid_y;
    }

    /**
     * 获取贴图移动中点x坐标，横屏预览时取值
     * @param faceIndex
     * @param index
     * @return
     */
    public float getTextureLandNewMidX(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).land_new_mid_x;
    }

    /**
     * 获取贴图移动中点y坐标，横屏预览时取值
     * @param faceIndex
     * @param index
     * @return
     */
    public float getTextureLandNewMidY(int faceIndex, int index) {
        faceIndex = checkFaceIndex(faceIndex);
        index = checkIndex(faceIndex, index);
        return m_TextureList.get(faceIndex).get(index).land_new_mid_y;
    }

    /**
     * 获取道具图片名称
     * @param efaceIndex 人脸索引
     * @param textureIndex  贴图索引
     * @param index 贴图图片数组索引
     * @return 贴图图片名称
     */
    public String GetImageName(int efaceIndex, int textureIndex, int index) {
        efaceIndex = checkFaceIndex(efaceIndex);
        // textureIndex is not wrapped here, so it must be below the face's texture count or
        // List.get throws.
        return m_TextureList.get(efaceIndex).get(textureIndex).imageName + index + ".png";
    }

    /**
     * 获取道具图片所在文件夹
     * @param efaceIndex  人脸索引
     * @param textureIndex  贴图索引
     * @param index  贴图图片数组索引
     * @return  道具图片所在文件夹
     */
    public String getImageFolderName(int efaceIndex, int textureIndex, int index) {
        efaceIndex = checkFaceIndex(efaceIndex);
        // Returns the texture's imageName; getGiftUrlListArray uses it both as the folder and as
        // the file name prefix.
        return m_TextureList.get(efaceIndex).get(textureIndex).imageName;
    }

    public String getMusicFileName() {
        return m_Music;
    }

    public void clear() {
        // Both maps stay allocated and the end flag resets, so the instance can be loaded again
        // with an init method.
        if (m_GiftUrlListArray != null) {
            m_GiftUrlListArray.clear();
        }

        mFaceUInfoBean = null;
        if (m_TextureList != null) {
            m_TextureList.clear();
        }

        m_EndOfFlags = false;
    }

    public void release() {
        clear();

        // After this, m_TextureList is null, so init calls and the texture getters fail on this
        // instance; only clear() and release() avoid touching the map.
        m_TextureList = null;
        m_GiftUrlListArray = null;
        m_FaceuGiftFolder = null;
    }
}
