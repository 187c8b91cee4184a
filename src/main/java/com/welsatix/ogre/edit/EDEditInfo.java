/*
 * Bundles three optional groups of edit data, each wrapping one list: meshes as EDMeshInfo,
 * skeletons as EDSkeletonInfo and attachments as EDAttachmentInfo. The whole tree goes through
 * MTJSONUtils in a single call, so serialInfo and deserialInfo handle every nested entry together.
 * Like the single-item classes, both return null on missing input or on any exception.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class EDEditInfo {

    private static final String TAG = "EDEditInfo";

    /**
     * The three group fields start null; only the lists inside each group are created up front.
     */
    public EditMeshCtrl mesh = null;

    public EditSkeletonCtrl skeleton = null;

    public EditAttachmentCtrl attachment = null;

    public EditMeshCtrl getMesh() {
        return mesh;
    }

    public void setMesh(EditMeshCtrl mesh) {
        this.mesh = mesh;
    }

    public EditSkeletonCtrl getSkeleton() {
        return skeleton;
    }

    public void setSkeleton(EditSkeletonCtrl skeleton) {
        this.skeleton = skeleton;
    }

    public EditAttachmentCtrl getAttachment() {
        return attachment;
    }

    public void setAttachment(EditAttachmentCtrl attachment) {
        this.attachment = attachment;
    }

    /**
     * A null argument returns null without calling MTJSONUtils. A toJson exception is printed,
     * logged and also returned as null.
     */
    public static String serialInfo(EDEditInfo nsEDEditInfo) {
        if (nsEDEditInfo == null) {
            return null;
        }

        String json = null;
        try {
            json = MTJSONUtils.toJson(nsEDEditInfo);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
            LogDebug.e(TAG, "serialGameInfo failed");
        }

        return json;
    }

    /**
     * Rejects text that MTUtils.isValidString does not accept, then parses the entire tree. The
     * local is assigned only after fromJson returns, so any exception yields null rather than a
     * partly filled object.
     */
    public static EDEditInfo deserialInfo(String strJson) {
        if (!MTUtils.isValidString(strJson)) {
            return null;
        }
        EDEditInfo nsEDEditInfo = null;

        try {
            nsEDEditInfo = MTJSONUtils.fromJson(strJson, EDEditInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            nsEDEditInfo = null;
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return nsEDEditInfo;
    }

    public static class EditMeshCtrl {
        /**
         * Starts as an empty ArrayList, so getMeshArray is non-null on a new group. setMeshArray
         * stores the given reference directly, including null.
         */
        public List<EDMeshInfo> meshArray = new ArrayList<EDMeshInfo>();

        public List<EDMeshInfo> getMeshArray() {
            return meshArray;
        }

        public void setMeshArray(List<EDMeshInfo> meshArray) {
            this.meshArray = meshArray;
        }
    }

    public static class EditSkeletonCtrl {
        public List<EDSkeletonInfo> skeletonArray = new ArrayList<EDSkeletonInfo>();

        public List<EDSkeletonInfo> getSkeletonArray() {
            return skeletonArray;
        }

        public void setSkeletonArray(List<EDSkeletonInfo> skeletonArray) {
            this.skeletonArray = skeletonArray;
        }
    }

    public static class EditAttachmentCtrl {
        public List<EDAttachmentInfo> attachmentArray = new ArrayList<EDAttachmentInfo>();

        public List<EDAttachmentInfo> getAttachmentArray() {
            return attachmentArray;
        }

        public void setAttachmentArray(List<EDAttachmentInfo> attachmentArray) {
            this.attachmentArray = attachmentArray;
        }
    }
}
