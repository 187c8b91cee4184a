/*
 * Builds a scene configuration in memory and turns it back into JSON. load parses a JSON string
 * into the MTOgreDefaultInfo held in m_config_info, the setters and add methods edit that object,
 * and getSceneConfig serializes it again. Every editing method first checks m_config_info and
 * returns -1, or returns without effect, until a load has succeeded. The story methods work like a
 * builder: storyBuildSegBegin appends a segment, and each later segment, role, effect and splice
 * call edits the last segment, and within it the last role or effect, so the calls must come in
 * that order.
 */
package com.welsatix.ogre.base;

import androidx.annotation.NonNull;

import com.welsatix.ogre.edit.EDSceneItemInfo;
import com.welsatix.ogre.edit.SEStoryUnitInfo;
import com.welsatix.utils.MTLog;

import java.util.ArrayList;
import java.util.List;

/**
 * create ogre config（json）
 */
public class MTOgreScene {
    private final static String   TAG = "MTOgreScene";
    /**
     * Parsed configuration that every method shares. It is null before the first load and after a
     * load whose parse fails, and while it is null every setter returns -1 and every story method
     * returns without effect.
     */
    private MTOgreDefaultInfo m_config_info = null;

    // load config from str
    public int load(final String root,final String sceneItem)
    {
        // Both early exits return this -1; only a successful parse reaches the final return of 0.
        int ret = -1;
        // sceneItem must be non-null. An empty string is rejected before parsing and leaves any
        // earlier configuration in place.
        if( sceneItem.isEmpty() ) {
            MTLog.e(TAG,"config empty");
            return ret;
        }

        // Assigned before the null check, so a failed parse also discards the configuration from
        // an earlier successful load.
        m_config_info = MTOgreDefaultInfo.deserialInfo(sceneItem);
        if( m_config_info == null ) {
            MTLog.e(TAG,"config parse error");
            return ret;
        }

        // An empty root leaves each scene item's root as parsed. Any other root overwrites the
        // root of every item, e.g. root "r" on two items sets both roots to "r".
        if(!root.equals("")){
            List<EDSceneItemInfo> thisArray = m_config_info.getSceneItemSet();
            if(!thisArray.isEmpty()){
                for (int i = 0; i < thisArray.size(); i++) {

                    thisArray.get(i).setRoot(root);

                }
            }
        }

        return 0;
    }

    /**
     * Loads without overriding any scene item root, because the empty root skips the override
     * loop.
     */
    public int load(String sceneItem)
    {
        return load("",sceneItem);
    }

    /**
     * Reuses the existing base-resource object when there is one, so only its path changes. An
     * empty path returns -1 and leaves the object untouched.
     */
    public int setBaseRes(String ResPath)
    {
        if(m_config_info == null)
            return -1;

        if(ResPath.isEmpty() )
            return -1;

        MTOgreDefaultInfo.MTBaseResInfo thisInfo =  m_config_info.getBaseRes();
        if(thisInfo == null)
            thisInfo = new MTOgreDefaultInfo.MTBaseResInfo();

        thisInfo.setResPath(ResPath);

        m_config_info.setBaseRes(thisInfo);

        return 0;
    }

    public int setFrameGap(float iGap)
    {
        if(m_config_info == null)
            return -1;

        m_config_info.setFrameGap(iGap);

        return 0;
    }

    /**
     * Overwrites all three thumbnail fields at once and creates the thumbnail object if the
     * configuration has none. setColorFade and setPosition follow the same
     * get-or-create-then-store steps.
     */
    public int setThumbnailSeq(String ThumbnailPath,String ThumbnailPrefix,int ThumbnailStartIdx)
    {
        if(m_config_info == null)
            return -1;

        MTOgreDefaultInfo.MTThumbnailSeq thisInfo =  m_config_info.getThumbnail();
        if(thisInfo == null)
            thisInfo = new MTOgreDefaultInfo.MTThumbnailSeq();

        thisInfo.setThumbnailPath(ThumbnailPath);
        thisInfo.setThumbnailPrefix(ThumbnailPrefix);
        thisInfo.setThumbnailStartIdx(ThumbnailStartIdx);

        m_config_info.setThumbnail(thisInfo);

        return 0;
    }

    public int setColorFade(float in_duration,float FadeIn,float FadeOut)
    {
        if(m_config_info == null)
            return -1;

        MTOgreDefaultInfo.MTColorFadeInfo thisInfo =  m_config_info.getColorFade();
        if(thisInfo == null)
            thisInfo = new MTOgreDefaultInfo.MTColorFadeInfo();

        thisInfo.setDuration(in_duration);
        thisInfo.setFadeIn(FadeIn);
        thisInfo.setFadeOut(FadeOut);

        m_config_info.setColorFade(thisInfo);

        return 0;
    }

    public int setDuration(float duration)
    {
        if(m_config_info == null)
            return -1;

        m_config_info.setDuration(duration);

        return 0;
    }

    public int setPBRProfile(int PBRProfile)
    {
        if(m_config_info == null)
            return -1;

        m_config_info.setPBRProfile(PBRProfile);

        return 0;
    }

    public int setPosition(float LeftBottomX,float LeftBottomY,float RightTopX,float RightTopY)
    {
        if(m_config_info == null)
            return -1;

        MTOgreDefaultInfo.MTPosition thisInfo =  m_config_info.getPosition();
        if(thisInfo == null)
            thisInfo = new MTOgreDefaultInfo.MTPosition();

        thisInfo.setX(LeftBottomX);
        thisInfo.setY(LeftBottomY);
        thisInfo.setWidth(RightTopX);
        thisInfo.setHeight(RightTopY);

        m_config_info.setPosition(thisInfo);

        return 0;
    }


    // 获取 scene
    public List<EDSceneItemInfo> getSceneItem()
    {
        // Returns null when no configuration is loaded.
        if(m_config_info == null)
            return null;
        return m_config_info.getSceneItemSet();
    }


    // 设置 scene
    public int addSceneBegin(String root,final String uniqueName)
    {
        if(m_config_info == null)
            return -1;

        if( uniqueName.isEmpty() )
            return -1;

        List<EDSceneItemInfo> thisArray = m_config_info.getSceneItemSet();
        if(thisArray == null)
            return -1;

        for (int i = 0; i < thisArray.size(); i++) {
            if(thisArray.get(i).isHasId(uniqueName))
               return 0;
        }

        EDSceneItemInfo newBeen = new EDSceneItemInfo();

        newBeen.setRoot(root);

        List<String> idArray = new ArrayList<>();
        idArray.add(uniqueName);
        newBeen.setIdArray(idArray);

        thisArray.add(0,newBeen);

        return 0;
    }

    // 设置 scene
    public int addSceneItem(String root,final String uniqueName)
    {
        if(m_config_info == null)
            return -1;

        if( uniqueName.isEmpty() )
            return -1;

        List<EDSceneItemInfo> thisArray = m_config_info.getSceneItemSet();
        if(thisArray == null)
            return -1;

        for (int i = 0; i < thisArray.size(); i++) {
           if(thisArray.get(i).isHasId(uniqueName))
               return 0;
        }

        EDSceneItemInfo newBeen = new EDSceneItemInfo();

        newBeen.setRoot(root);

        List<String> idArray = new ArrayList<>();
        idArray.add(uniqueName);
        newBeen.setIdArray(idArray);

        thisArray.add(newBeen);

        return 0;
    }

    // 设置 scene
    public int addSceneBegin(final String uniqueName)
    {return addSceneBegin("",uniqueName);}

    // 设置 scene
    public int addSceneItem(final String uniqueName)
    {return addSceneItem("",uniqueName);}


    /**
     * Replaces the whole story unit, including its segments; the call is ignored when nothing is
     * loaded.
     */
    public void setStoryUnit(SEStoryUnitInfo story_info)
    {
        if(m_config_info != null) {
            m_config_info.setStoryUnit(story_info);
        }
    }

    /**
     * Creates an empty story unit on first use so the story methods can dereference it. It reads
     * m_config_info without a check, so callers test that for null first, as every story method
     * here does.
     */
    public void priCreateStoryIns()
    {
        if(m_config_info.getStoryUnit() == null ) {
            SEStoryUnitInfo newStrory = new SEStoryUnitInfo();
            m_config_info.setStoryUnit(newStrory);
        }
    }

    public void storySetRepeatCnt(int RepeatCnt)
    {
        if(m_config_info == null)
            return;

        priCreateStoryIns();

        m_config_info.getStoryUnit().setRepeat(RepeatCnt);
    }

    public void storySetEndDeviate(float EndDeviate)
    {
        if(m_config_info == null)
            return;

        priCreateStoryIns();

        m_config_info.getStoryUnit().setEndDeviate(EndDeviate);
    }

    /**
     * Opens a new segment by appending it. The segment setters and the role, effect and splice
     * adders that follow all target this last segment, so it must be called before them.
     */
    public void storyBuildSegBegin()
    {
        if(m_config_info == null)
           return;

        priCreateStoryIns();

        List<SEStoryUnitInfo.SEStoryUnitSegInfo> storyArray = m_config_info.getStoryUnit().getStoryArray();

        SEStoryUnitInfo.SEStoryUnitSegInfo newStorySeg = new SEStoryUnitInfo.SEStoryUnitSegInfo();
        storyArray.add(newStorySeg);

    }

    public void storySetSegMagicName(String magicName)
    {
        if(m_config_info == null)
            return;

        priCreateStoryIns();

        List<SEStoryUnitInfo.SEStoryUnitSegInfo> storyArray = m_config_info.getStoryUnit().getStoryArray();

        // If storyBuildSegBegin has not created a segment, the call is silently dropped.
        if(storyArray.isEmpty())
            return;

        storyArray.get(storyArray.size()-1).setMagicName(magicName);
    }

    public void storySetSegDuration(float duration)
    {
        if(m_config_info == null)
           return;

        priCreateStoryIns();

        List<SEStoryUnitInfo.SEStoryUnitSegInfo> storyArray = m_config_info.getStoryUnit().getStoryArray();

        if(storyArray.isEmpty())
            return;

        storyArray.get(storyArray.size()-1).setDuration(duration);
    }


    public void storySetSegLoop(boolean isLoop)
    {
        if(m_config_info == null)
            return;

        priCreateStoryIns();

        List<SEStoryUnitInfo.SEStoryUnitSegInfo> storyArray = m_config_info.getStoryUnit().getStoryArray();

        if(storyArray.isEmpty())
            return;

        storyArray.get(storyArray.size()-1).setLoop(isLoop);
    }

    /**
     * Appends a role to the last segment. Later storySegRoleAddSplice calls attach to this role
     * until another role is added.
     */
    public void storyAddSegRole(String uniqueName, String path, String roleName,int iIsMirror)
    {
        if(m_config_info == null)
           return;

        priCreateStoryIns();

        List<SEStoryUnitInfo.SEStoryUnitSegInfo> storyArray = m_config_info.getStoryUnit().getStoryArray();

        if(storyArray.isEmpty())
            return;

        List<SEStoryUnitInfo.SEStoryUnitBaseInfo> roleArray = storyArray.get(storyArray.size()-1).getRoleArray();

        SEStoryUnitInfo.SEStoryUnitBaseInfo newRole = new SEStoryUnitInfo.SEStoryUnitBaseInfo();
        newRole.setUniqueName(uniqueName);
        newRole.setRoot(path);
        newRole.setId(roleName);
        newRole.setIsMirror(iIsMirror);
        roleArray.add(newRole);
    }

    /**
     * Uses 0 as the notify tag.
     */
    public void storySegRoleAddSplice(float time, String roleId)
    {
        storySegRoleAddSplice( time,roleId,0 );
    }

    /**
     * Adds a splice to the last role of the last segment and stores dmaId as its notify tag. The
     * splice is dropped when there is no segment or the segment has no role.
     */
    public void storySegRoleAddSplice(float time, String roleId,int dmaId)
    {
        if(m_config_info == null)
           return;

        priCreateStoryIns();

        List<SEStoryUnitInfo.SEStoryUnitSegInfo> storyArray = m_config_info.getStoryUnit().getStoryArray();

        if(storyArray.isEmpty())
            return;

        List<SEStoryUnitInfo.SEStoryUnitBaseInfo> roleArray = storyArray.get(storyArray.size()-1).getRoleArray();
        if(roleArray.isEmpty())
            return;

        SEStoryUnitInfo.SEStoryUnitBaseInfo thisRole = roleArray.get(roleArray.size()-1);

        SEStoryUnitInfo.SEStoryUnitSubInfo newSplice = new SEStoryUnitInfo.SEStoryUnitSubInfo();

        newSplice.setTime(time);
        newSplice.setId(roleId);
        newSplice.setNotifyTag(dmaId);
        thisRole.getSpliceArray().add(newSplice);
    }

    /**
     * Mirrors storyAddSegRole but appends to the segment's effect list, which
     * storySegEffectAddSplice then targets.
     */
    public void storyAddSegEffect(String uniqueName, String path, String roleName,int iIsMirror)
    {
        if(m_config_info == null)
           return;

        priCreateStoryIns();

        List<SEStoryUnitInfo.SEStoryUnitSegInfo> storyArray = m_config_info.getStoryUnit().getStoryArray();
        if(storyArray.isEmpty())
            return;

        List<SEStoryUnitInfo.SEStoryUnitBaseInfo> roleArray = storyArray.get(storyArray.size()-1).getEffectArray();

        SEStoryUnitInfo.SEStoryUnitBaseInfo newRole = new SEStoryUnitInfo.SEStoryUnitBaseInfo();
        newRole.setUniqueName(uniqueName);
        newRole.setRoot(path);
        newRole.setId(roleName);
        newRole.setIsMirror(iIsMirror);

        roleArray.add(newRole);
    }

    /**
     * Adds a splice to the last effect of the last segment; it is dropped if either list is empty.
     */
    public void storySegEffectAddSplice(float time, String roleId)
    {
        if(m_config_info == null)
            return;

        priCreateStoryIns();

        List<SEStoryUnitInfo.SEStoryUnitSegInfo> storyArray = m_config_info.getStoryUnit().getStoryArray();
        if(storyArray.isEmpty())
            return;

        List<SEStoryUnitInfo.SEStoryUnitBaseInfo> roleArray = storyArray.get(storyArray.size()-1).getEffectArray();
        if(roleArray.isEmpty())
            return;

        SEStoryUnitInfo.SEStoryUnitBaseInfo thisRole = roleArray.get(roleArray.size()-1);
        SEStoryUnitInfo.SEStoryUnitSubInfo newSplice = new SEStoryUnitInfo.SEStoryUnitSubInfo();

        newSplice.setTime(time);
        newSplice.setId(roleId);
        thisRole.getSpliceArray().add(newSplice);
    }


    public void storyBuildSegEnd()
    {

    }

    /**
     * Serializes the current configuration, including every edit made since load, back to JSON.
     */
    public String getSceneConfig()
    {
        return MTOgreDefaultInfo.serialInfo(m_config_info);
    }

    @Override
    @NonNull
    public String toString()
    {
        return super.toString();
    }
}
