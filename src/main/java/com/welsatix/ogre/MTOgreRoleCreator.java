/*
 * Builds a scene-node description for a role and turns it into a string. The constructors set the
 * scene style and unique name, optionally adding a driver name as the first id. add and addArray
 * append ids, addIdArray appends scene items, and setTransform stores a transform. getRoleInfo
 * serialises the accumulated EDLinkNodeInfo. The boolean accessors read and write the flags stored
 * on that node.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.edit.EDLinkNodeInfo;
import com.welsatix.ogre.edit.EDSceneItemInfo;
import com.welsatix.ogre.edit.EDTransformInfo;

import java.util.List;

public class MTOgreRoleCreator {
	private static final String TAG = "MTOgreRoleCreator";
	
	private EDLinkNodeInfo      m_linkerNode = new EDLinkNodeInfo();
	private EDTransformInfo     m_transform = new EDTransformInfo();
	private boolean     animoji = false;
	private boolean ges_animo = false;
	private boolean poseTransDrive = false;

	public MTOgreRoleCreator(String name) {	
		m_linkerNode.setSceneStyle("SE_NODE_SCENENODE");
		m_linkerNode.setUniqueName(name);
	}
	
    public MTOgreRoleCreator(String name, String driverName) {
        m_linkerNode.setSceneStyle("SE_NODE_SCENENODE");
        m_linkerNode.setUniqueName(name);
        // The driver name becomes the first entry of the node's id list, ahead of any names added
        // later.
        m_linkerNode.getIdArray().add(driverName);
    }
	
	public boolean isGes_animo() {
        return m_linkerNode.isGes_animo();
    }


    public void setGes_animo(boolean ges_animo) {
        m_linkerNode.setGes_animo(ges_animo);
    }


    public boolean isPoseTransDrive() {
        return m_linkerNode.isPoseTransDrive();
    }


    public void setPoseTransDrive(boolean poseTransDrive) {
        m_linkerNode.setPoseTransDrive(poseTransDrive);
    }


    public boolean isAnimoji() {
        return m_linkerNode.isAnimoji();
    }


    public void setAnimoji(boolean animoji) {
        m_linkerNode.setAnimoji(animoji);
    }
	
	/**
	 * Returns -1 for an empty name. A null name throws on isEmpty. Duplicate names are appended
	 * again.
	 */
	public int add(String name) {
		if( name.isEmpty() )
			return -1;
		m_linkerNode.getIdArray().add(name);
		return 0;
	}
	
	/**
	 * An empty list returns -1 and adds nothing. Otherwise every name is appended in order, with
	 * no duplicate check.
	 */
	public int addArray(List<String> names) {
		if( names.isEmpty() )
			return -1;
		List<String> IdArray = m_linkerNode.getIdArray();
		for( int i = 0; i < names.size(); i++ ) {
			IdArray.add(names.get(i));
		}
		return 0;
	}
	
	/**
	 * Unlike add, an empty list returns 0, with no scene item added. The given list object is
	 * handed to setIdArray.
	 */
	public int addIdArray(String uniqueName, List<String> IdArray) {
		if( IdArray.isEmpty() )
			return 0;
		List<EDSceneItemInfo> sceneItemSet = m_linkerNode.getSceneItemSet();
		EDSceneItemInfo item = new EDSceneItemInfo();
		item.setRoot(uniqueName);
		item.setIdArray(IdArray);
		sceneItemSet.add(item);
		return 0;
	}

	/**
	 * The values are copied into this creator's own m_transform, which is then set on the node.
	 * Later calls overwrite that same object.
	 */
	public int setTransform(EDTransformInfo info) {
		if( info == null )
			return -1;
		m_transform.setScale(info.getSx(), info.getSy(), info.getSz());
		m_transform.setPosition(info.getPx(), info.getPy(), info.getPz());
		m_transform.setRotation(info.getRw(), info.getRx(), info.getRy(), info.getRz());
		m_linkerNode.setTransform(m_transform);
		return 0;
	}
	
	public String getRoleInfo() {
		return EDLinkNodeInfo.serialInfo(m_linkerNode);
	}
}
