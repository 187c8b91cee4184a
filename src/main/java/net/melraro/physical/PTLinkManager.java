/*
 * Builds a chain of bound links down one child branch of a named model node, then joins
 * neighbouring links with native constraints. setupLinks does this in order: addLink walks the
 * branch, attachAll records world transforms, and buildConstraints creates rigids and then joints.
 * Each frame, pullTransforms feeds the pinned head link into physics. pushTransforms then writes
 * the simulated poses back into node translation, rotation and scale, and recalculates the model.
 * disposeLinks releases the native bodies but keeps the links in the array.
 */
package net.melraro.physical;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.nativecore.utils.LogDebug;

import java.util.Iterator;

/**
 * Manages a chain of physics links.
 */
public class PTLinkManager
{
	private static final String TAG = "PTLinkManager";
	/**
	 * Ordered from the named node downward, and index 0 is the only pinned link.
	 */
	private Array<PTLinkBindNative> links = new Array<PTLinkBindNative>();
	private float linearLimit = 0.1f;
	private float angularLimit = 0.1f;
	private float stiffness = 0.7f;
	/**
	 * Copied into every constraint description that buildConstraints sends.
	 */
	private Vector3 frameSize = new Vector3(0.1f, 0.1f, 0.1f);
	private PTNativeWorld world;
	private ModelInstance modelInstance;
	
	public PTLinkManager(PTNativeWorld i_world, ModelInstance i_instance){
		world = i_world;
		modelInstance = i_instance;
	}

	public void disposeLinks(){
		Iterator<PTLinkBindNative> _iter = links.iterator();
		while(_iter.hasNext()){
			_iter.next().dispose();
		}
	}

	public Array<PTLinkBindNative> getLinks()
	{
		return links;
	}

	private void attachAll()
	{
		Iterator<PTLinkBindNative> iter = links.iterator();
		while (iter.hasNext())
		{
			PTLinkBindNative link = iter.next();
			// Must run before buildConstraints, since initRigid reads the length and transform
			// that attach computes.
			link.attach(modelInstance);
		}
	}

	/**
	 * Creates the list of bound links from the named node of the model instance
	 * and builds their constraints
	 */
	public int setupLinks(String i_nodeName, float i_angularlimit, float i_linearLImit, float i_stiffness, Vector3 i_framesize, int i_childIndex)
	{
		if (modelInstance == null)
		{
			Gdx.app.log(TAG,"setLinkList entity is null");
			return -1;
		}
		// Stored before addLink because addLink copies them into each new link.
		angularLimit = i_angularlimit;
		linearLimit = i_linearLImit;
		stiffness = i_stiffness;
		frameSize.set(i_framesize);
		
		Node pNode = modelInstance.getNode(i_nodeName);
		if(pNode == null){
			Gdx.app.log(TAG,"setLinkList pNode is null");
			return -1;
		}
		
		addLink(pNode, i_childIndex);

		attachAll();
		
		Gdx.app.log(TAG, "linklist size is " + links.size);
		
		return buildConstraints();
	}
	
	/**
	 * Rigids are created first because each constraint takes both neighbours' handles. n links
	 * give n - 1 constraints, e.g. 4 links give 3. Returns the last result, and 0 when there are
	 * no links. A failed initRigid returns its result before any constraint is built.
	 */
	private int buildConstraints(){
		Iterator<PTLinkBindNative> iter = links.iterator();
		int ret = 0;
		while(iter.hasNext()){
			PTLinkBindNative _link = iter.next();
			ret = _link.initRigid(world);
			if(ret < 0)
				break;
		}
		if(ret < 0)
			return ret;
		
		for(int i = 0, len = links.size-1; i < len; ++i){
			PTLinkBindNative _parent = links.get(i);
			PTLinkBindNative _child = links.get(i+1);
			Matrix4 _parentLocal = _parent.getLocalTransform();
			Matrix4 _childLocal = _child.getLocalTransform();
			Matrix4 _childInvert = _child.getStartMatrix();
			Matrix4 _frameA = new Matrix4();
			Matrix4 _frameB = new Matrix4();
			// Both frames hold the child start node's world matrix, expressed in the parent link
			// frame and in the child link frame, so the joint sits at the child node's origin.
			_frameA.set(_parentLocal).inv().mul(_childInvert);
			_frameB.set(_childLocal).inv().mul(_childInvert);
			
			PTConstraintJson _consJson = new PTConstraintJson();
			_consJson.setFrameSize(frameSize);
			_consJson.setFrames(_frameA, _frameB);
			String _consStr = PTConstraintJson.toJson(_consJson);
			LogDebug.i(TAG, "constraint ui json:"+_consStr);
			// Stops at the first negative result, which the world also returns when its handle is
			// zero.
			ret = world.buildConstraint(_parent.getRigidHandle(),  _child.getRigidHandle(), _consStr);
			
			if(ret < 0)
				break;
		}
		
		return ret;
	}
	
	private void addLink(Node i_parentNode, int i_childIndex)
	{
		// Recursion ends at a leaf, which gets no link of its own: root, a, b gives two links,
		// root-a and a-b.
		if (!i_parentNode.hasChildren()){
			Gdx.app.log(TAG, "priAddLink i_parentNode has no children exit");
			return;
		}
		
		// Only the top call uses i_childIndex; every deeper level takes child 0.
		Node _curNode = i_parentNode.getChild(i_childIndex);
		PTLinkBindNative _curLink = new PTLinkBindNative();
		_curLink.setNodes(i_parentNode, _curNode);
		// The link is pinned exactly when links.isEmpty() holds at this point.
		if(links.isEmpty())
			_curLink.setPinned(true);
		else
			_curLink.setPinned(false);
		
		_curLink.setName(i_parentNode.id);
		
		_curLink.setAngularLimit(angularLimit);
		_curLink.setLinearLimit(linearLimit);
		_curLink.setStiffness(stiffness);
		
		links.add(_curLink);

        // Recursion depth equals the chain length.
        addLink(_curNode,0);
		
	}

	public void pullTransforms()
	{
		Iterator<PTLinkBindNative> iter = links.iterator();
		while (iter.hasNext())
		{
			PTLinkBindNative link = iter.next();
			link.pullTransform();
		}
	}
	
	public void pushTransforms(){
		long starttime = System.nanoTime();
		Iterator<PTLinkBindNative> iter = links.iterator();
		while(iter.hasNext()){
			PTLinkBindNative link = iter.next();
			link.pushTransform();
		}
		long middletime = System.nanoTime();
		
		if(!links.isEmpty()){
			for(int i = 0, len = links.size-1; i < len; ++i){
				// Each link's next link starts at this link's end node, a child of this start
				// node, so the relative matrix becomes that node's local transform. The first
				// link's node is not written.
				drawLink(links.get(i).getStartMatrix(), links.get(i+1).getStartMatrix(), links.get(i+1).getNode());
			}
		}

		// Rebuilds global transforms from the local values drawLink just set.
		if(modelInstance != null)
			modelInstance.calculateTransforms();
		
		long endtime = System.nanoTime();
		LogDebug.i(TAG, "timetest "+(middletime - starttime)+" "+(endtime - middletime)+" "+(endtime - starttime));
	}
	
	// Decomposes the child's transform relative to the parent into the node's translation, rotation and scale
	private void drawLink(Matrix4 i_parent, Matrix4 i_child, Node i_node){
		Matrix4 _link = new Matrix4();
		// Node local transform is parent world inverse times child world.
		_link.set(i_parent).inv().mul(i_child);
		_link.getTranslation(i_node.translation);
		// Axes are normalised so scale does not distort the rotation.
		_link.getRotation(i_node.rotation, true);
		_link.getScale(i_node.scale);
	}
}
