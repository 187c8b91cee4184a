/*
 * Holds a start model node and its child end node and derives a link frame placed at their
 * midpoint, with its X axis turned to point from start to end. Call setNodes, setPinned and the
 * limit setters first, then attach: it takes world matrices from the model and records
 * inverseTransform, the fixed offset between the start node matrix and the link frame. After that
 * the two modes go opposite ways. A pinned link follows the model, with pullTransform rebuilding
 * localTransform from the node. An unpinned link is driven from outside, with pushTransform
 * rebuilding the start node matrix from localTransform.
 */
package net.melraro.physical;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

/**
 * Represents a link between two nodes in a chain
 */
public class PTLink
{
	/**
	 * Shared by every link, so the link frame never carries scale.
	 */
	private static final Vector3 UNIT_SCALE = new Vector3(1, 1, 1);
	private ModelInstance modelInstance = null;
	private boolean pinned = false;
	private PTLinkNode startNode = new PTLinkNode();
	private PTLinkNode endNode = new PTLinkNode();
	private String name = "";
	private float length = 0;
	private float linearLimit = 0.1f;
	private float angularLimit = 0.1f;
	private float stiffness = 0.7f;
	/**
	 * Link frame in world space, that is, the model transform times the node's global transform.
	 */
	private Matrix4 localTransform = new Matrix4();
	public float getStiffness() {
		return stiffness;
	}

	public void setStiffness(float stiffness) {
		this.stiffness = stiffness;
	}
	
	/**
	 * Its direction depends on the mode: for a pinned link start times inverse gives local, for an
	 * unpinned link local times inverse gives start.
	 */
	private Matrix4 inverseTransform = new Matrix4();

	public Node getNode()
	{
		return startNode.node;
	}
	
	/**
	 * Updates the local transform from the model instance when the link is pinned
	 */
	public void pullTransform()
	{
		// Needs attach to have run, since it reads modelInstance.transform.
		if(pinned){
			startNode.applyTransform(modelInstance.transform);
			localTransform.set(startNode.matrix).mul(inverseTransform);
		}
	}
	
	public void pushTransform()
	{
		if(!pinned){
			// inverseTransform is local0 inverse times start0, so an unchanged localTransform
			// gives back the start matrix recorded by attach.
			startNode.matrix.set(localTransform).mul(inverseTransform);
		}
	}
	
	public void setTransform(Matrix4 i_transform){
		if(i_transform != null)
			localTransform.set(i_transform);
	}
	
	public Matrix4 getStartMatrix(){
		return startNode.matrix;
	}
	
	public Matrix4 getLocalTransform(){
		return localTransform;
	}

	public void setPinned(boolean pinned)
	{
		this.pinned = pinned;
	}
	
	public boolean isPinned()
	{
		return pinned;
	}

	public void setNodes(Node start, Node end)
	{
		startNode.node = start;
		endNode.node = end;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
	
	public void setAngularLimit(float angularLimit) {
		this.angularLimit = angularLimit;
	}

	public float getAngularLimit() {
		return angularLimit;
	}

	public void setLinearLimit(float linearLimit) {
		this.linearLimit = linearLimit;
	}
	
	public float getLinearLimit() {
		return linearLimit;
	}

	public float getLength() {
		return length;
	}

	/**
	 * Returns -1 only for a null instance. Both nodes must be set and the pinned flag and
	 * stiffness chosen beforehand, because they are read here.
	 */
	public int attach(ModelInstance i_modelinstance)
	{
		if(i_modelinstance == null)
			return -1;
		modelInstance = i_modelinstance;
		startNode.applyTransform(modelInstance.transform);
		endNode.applyTransform(modelInstance.transform);

		// Stiffness shortens the rest length: a distance of 2 with stiffness 0.7 gives 1.4.
		length = startNode.distanceTo(endNode) * stiffness;
		Vector3 _pos = startNode.midpointTo(endNode);
		Quaternion _rotQ = startNode.rotationTo(endNode);
		localTransform.set(_pos, _rotQ, UNIT_SCALE);
		
		if(pinned){
			// A pinned link always ends with zero angular limit, whatever setAngularLimit gave.
			angularLimit = 0;
			inverseTransform.set(startNode.matrix).inv().mul(localTransform);
		}else{
			inverseTransform.set(localTransform).inv().mul(startNode.matrix);
		}

		return 0;
		
	}

	public void dispose()
	{
		
	}

	/**
	 * A node paired with its world matrix and position, both cached by applyTransform.
	 */
	private static class PTLinkNode
	{
		public Node node;
		public Matrix4 matrix = new Matrix4();
		public Vector3 position = new Vector3();

		private Vector3 tmp = new Vector3();

		private Vector3 midpoint(Vector3 i_posA, Vector3 i_posB)
		{
			// Example: (0,0,0) and (2,4,0) give (1,2,0).
			return new Vector3((i_posA.x + i_posB.x) * 0.5f,
					(i_posA.y + i_posB.y) * 0.5f, (i_posA.z + i_posB.z) * 0.5f);
		}

		public void applyTransform(Matrix4 i_transform)
		{
			// World matrix is the model transform times the node's global transform, and position
			// is that matrix's translation.
			matrix.set(i_transform).mul(node.globalTransform);
			matrix.getTranslation(position);
		}

		public float distanceTo(PTLinkNode i_other)
		{
			return position.dst(i_other.position);
		}

		public Vector3 midpointTo(PTLinkNode i_other)
		{
			return midpoint(position, i_other.position);
		}

		public Quaternion rotationTo(PTLinkNode i_other)
		{
			Quaternion _rotation = new Quaternion();
			tmp.set(i_other.position).sub(position);
			tmp.nor();
			// Gives the rotation that turns the X axis onto the normalised start-to-end direction.
			_rotation.setFromCross(Vector3.X, tmp);
			return _rotation;
		}
	}
}
