/*
 * Loads one glTF scene's per-entity setup from a config directory, moves it in response to
 * gestures, and applies per-frame data to it. loadSceneConfig applies the edit transform and
 * feature flags, then loads the optional texani.config and expression.config files from basePath.
 * Gesture methods always rebuild a.transform from the original position, rotation and scale that
 * applyEditTransform captured, so their offsets replace each other instead of adding up. Each
 * frame, RDEntityMgr calls updateAnimation and then dispatchData: style 1 parses a facemesh
 * protobuf into a morph matrix and/or vertex positions, and style 3 feeds the expression
 * processor. bindSceneManager must run before loadSceneConfig whenever facemesh or morph is
 * enabled.
 */
package net.melraro.gdxImpl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.welsatix.ogre.edit.EDTransformInfo;
import com.welsatix.utils.MTFileUtils;

import java.util.Iterator;

import net.melraro.gdxImpl.express.RDExpressionProcess;
import net.melraro.gltf.scene3d.scene.Scene;
import net.melraro.gltf.scene3d.scene.SceneAsset;
import net.melraro.gltf.scene3d.scene.SceneManager;
import net.melraro.physical.PTEntity;
import net.melraro.physical.PTNativeWorld;
import net.melraro.proto.FacemeshProto;
import net.melraro.proto.VectorProto;

public class RDEntity extends Scene {
    private static final String TAG = "RDEntity";

    private SceneManager sceneManager;
    private String entityName = "";
    private PTEntity physicsEntity;

    /**
     * Baseline pose taken from the composed edit transform; every gesture and resetTransform
     * starts again from these three values.
     */
    private Vector3 originalPosition = new Vector3(0, 0, 0);
    private Quaternion originalRotation = new Quaternion();
    private Vector3 originalScale = new Vector3(1, 1, 1);

    /**
     * Identity until applyEditTransform stores the composed edit transform here; updateFacemesh
     * multiplies every morph matrix by it, so the edit transform is applied again on each morph
     * frame.
     */
    private Matrix4 transformMatrix = new Matrix4();
    /**
     * Working pose that applyTransform writes into a.transform; it is always rebuilt from the
     * originals before a single offset is added.
     */
    private Vector3 position = new Vector3(0, 0, 0);
    private Quaternion rotation = new Quaternion();
    private Vector3 scale = new Vector3(1, 1, 1);

    private SceneAsset sceneAsset = null;
    private RDExpressionProcess expressionProcess = null;

    /**
     * Reused for every morph frame, so a parsed matrix is copied in place rather than allocated
     * per call.
     */
    private Matrix4 morphMatrix = new Matrix4();
    private float[] morphArray = new float[16];

    private Vector3 tempPosition = new Vector3(0, 0, 0);
    private Vector3 tempScale = new Vector3(1, 1, 1);
    private Quaternion tempRotation = new Quaternion();

    private RDTextureAnimateManager textureAnimateManager = null;

    private boolean facemeshEnabled = false;
    private boolean morphEnabled = false;
    private boolean expressionEnabled = false;
    private boolean identityFixEnabled = false;
    private boolean textureAnimEnabled = false;

    /**
     * transformMatrix starts as identity so that a.transform is left unchanged until
     * applyEditTransform composes onto it.
     */
    public RDEntity(SceneAsset sceneAsset) {
        super(sceneAsset.c);
        this.sceneAsset = sceneAsset;
        this.transformMatrix.idt();
    }
    public boolean isFacemeshEnabled() {
        return facemeshEnabled;
    }

    /**
     * applyIdentityView reads sceneManager whenever this flag is true, so the manager has to be
     * bound first.
     */
    private void setFacemeshEnabled(boolean enabled) {
        this.facemeshEnabled = enabled;
        applyIdentityView();
    }

    /**
     * Flags are set before any file is loaded, and the identity view reset happens inside the
     * facemesh and morph setters. A texture-animation failure returns its negative code at once
     * and skips expression loading. Otherwise the method returns the last load result, which is 0
     * when neither config file exists.
     */
    public int loadSceneConfig(String basePath, GXSceneSubInfo subInfo) {
        applyEditTransform(subInfo.getTransform());
        
        setIdentityFixEnabled(subInfo.isEnableIdentityFix());
        setFacemeshEnabled(subInfo.isEnableFacemesh());
        setMorphEnabled(subInfo.isEnableMorph());
        setTextureAnimEnabled(subInfo.isEnableTextureAnim());
        int result = 0;
        String textureAnimPath = RDBaseFile.joinPath(basePath, "texani.config");
        if (RDBaseFile.fileExists(textureAnimPath)) {
            result = loadTextureAnimate(basePath, textureAnimPath);
            if (result < 0) {
                Gdx.app.error(TAG, "priSetTextureAnimate error");
                return result;
            }
        }
        String expressionPath = RDBaseFile.joinPath(basePath, "expression.config");
        boolean hasExpressionConfig = RDBaseFile.fileExists(expressionPath);
        // The expression flag follows only whether the file exists, so RDEntityMgr requests style
        // 3 data just for entities that have an expression.config.
        setExpressionEnabled(hasExpressionConfig);
        if (hasExpressionConfig) {
            String jsonData = MTFileUtils.readFile(expressionPath);
            expressionProcess = new RDExpressionProcess();
            result = expressionProcess.load(jsonData, a);
            if (result < 0) {
                // A parse failure is only logged: expressionProcess stays assigned, the flag stays
                // true, and the negative code becomes the return value.
                Gdx.app.error(TAG, "m_expressProc parse error");
            }
        }
        return result;
    }

    public boolean isMorphEnabled() {
        return morphEnabled;
    }

    private void setMorphEnabled(boolean enabled) {
        this.morphEnabled = enabled;
        applyIdentityView();
    }

    public boolean isExpressionEnabled() {
        return expressionEnabled;
    }

    private void setExpressionEnabled(boolean enabled) {
        this.expressionEnabled = enabled;
    }

    public boolean isIdentityFixEnabled() {
        return identityFixEnabled;
    }

    private void setIdentityFixEnabled(boolean enabled) {
        this.identityFixEnabled = enabled;
    }

    public boolean isTextureAnimEnabled() {
        return textureAnimEnabled;
    }

    private void setTextureAnimEnabled(boolean enabled) {
        this.textureAnimEnabled = enabled;
    }

    /**
     * The physics entity is created at most once, so a second call returns 0 without loading
     * again. A null world returns -1 and leaves the field unset, so a later call can still attach.
     */
    public int attachPhysics(PTNativeWorld world, String basePath) {
        int result = 0;
        if (physicsEntity == null) {
            if (world != null) {
                physicsEntity = new PTEntity();
                result = physicsEntity.loadEntity(world, a, basePath);
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Any existing manager is reused. When loading gives a negative result, the manager is
     * disposed and cleared, so updateAnimation skips texture animation entirely.
     */
    private int loadTextureAnimate(String basePath, String texAniFile) {
        int result = 0;
        if (!RDBaseFile.fileExists(texAniFile)) {
            result = -1;
            Gdx.app.error(TAG, "jsonPath " + texAniFile + " is not exist! ");
        } else  {
            String jsonData = MTFileUtils.readFile(texAniFile);
            if (textureAnimateManager == null) {
                textureAnimateManager = new RDTextureAnimateManager();
            }
            result = textureAnimateManager.loadAnimates(basePath, jsonData);
            if (result < 0) {
                textureAnimateManager.dispose();
                textureAnimateManager = null;
            }
        }
        return result;
    }

    public void startPhysics() {
        if (physicsEntity != null) {
            physicsEntity.updateLinks();
        }
    }

    public void stopPhysics() {
        if (physicsEntity != null) {
            physicsEntity.profileLinks();
        }
    }

    /**
     * Both references are nulled after release, so calling this twice is harmless and
     * attachPhysics can create a new physics entity afterwards.
     */
    public void releaseResources() {
        if (physicsEntity != null) {
            physicsEntity.releaseLinks();
            physicsEntity = null;
        }

        if (textureAnimateManager != null) {
            textureAnimateManager.dispose();
            textureAnimateManager = null;
        }
    }

    /**
     * The manager is stored even when it is null; -1 only reports that it is null.
     */
    public int bindSceneManager(SceneManager mgr) {
        sceneManager = mgr;
        return sceneManager == null ? -1 : 0;
    }

    /**
     * The libGDX axis-angle constructor takes degrees. The Y turn post-multiplies the original
     * rotation, so calling with 30 and then 45 leaves a 45-degree turn, not 75.
     */
    public void setRotationY(float angle) {
        rotation.set(originalRotation);
        Quaternion rotQuat = new Quaternion(new Vector3(0, 1, 0), angle);
        rotation.mul(rotQuat);
        applyTransform();
    }

    /**
     * Offsets are absolute from the original: with originalPosition.x = 2, translateX(3) gives x =
     * 5 however many times it is called.
     */
    public void translateX(float offsetX) {
        position.set(originalPosition);
        position.x += offsetX;
        applyTransform();
    }

    public void translateY(float offsetY) {
        position.set(originalPosition);
        position.y += offsetY;
        applyTransform();
    }

    public void translateXY(float offsetX, float offsetY) {
        position.set(originalPosition);
        position.x += offsetX;
        position.y += offsetY;
        applyTransform();
    }

    /**
     * With originalScale (2,2,2), a factor of 1.5 gives (3,3,3); a factor of 0 collapses the
     * model.
     */
    public void setUniformScale(float factor) {
        scale.set(originalScale);
        scale.scl(factor);
        applyTransform();
    }

    public void resetTransform() {
        position.set(originalPosition);
        rotation.set(originalRotation);
        scale.set(originalScale);
        applyTransform();
    }

    private void applyTransform() {
        // Rebuilds the whole matrix from position, rotation and scale, so a matrix written earlier
        // by the identity fix or the morph path is replaced.
        a.transform.set(position, rotation, scale);
    }
    
    /**
     * The edit TRS is on the left of the current a.transform. The product is written back and then
     * decomposed into the originals; passing true to getRotation normalizes the axes so that scale
     * does not skew the extracted rotation.
     */
    private void applyEditTransform(EDTransformInfo transform) {
        transformMatrix.set(new Vector3(transform.getPx(), transform.getPy(), transform.getPz()), 
            new Quaternion(transform.getRx(), transform.getRy(), transform.getRz(), transform.getRw()), 
            new Vector3(transform.getSx(), transform.getSy(), transform.getSz()));
        transformMatrix.mul(a.transform);
        a.transform.set(transformMatrix);

        transformMatrix.getTranslation(originalPosition);
        transformMatrix.getRotation(originalRotation, true);
        transformMatrix.getScale(originalScale);
        
        position.set(originalPosition);
        rotation.set(originalRotation);
        scale.set(originalScale);
    }

    /**
     * Runs only when facemesh or morph is on. It puts sceneManager.c at the origin with direction
     * (0,0,-1) and calls update so that derived matrices are recomputed.
     */
    private void applyIdentityView() {
        if (facemeshEnabled || morphEnabled) {
            sceneManager.c.position.x = 0;
            sceneManager.c.position.y = 0;
            sceneManager.c.position.z = 0;

            sceneManager.c.direction.x = 0;
            sceneManager.c.direction.y = 0;
            sceneManager.c.direction.z = -1;
            sceneManager.c.update();
            Gdx.app.debug(TAG, "view set identity");
        }
    }

    /**
     * With the identity fix on, a.transform is replaced every frame by
     * sceneManager.c.invProjectionView, which overrides any gesture transform. Texture animation
     * then advances by deltaTime.
     */
    public void updateAnimation(float deltaTime) {
        if (identityFixEnabled) {
            a.transform.set(sceneManager.c.invProjectionView);
            // Keep matrix element 10 from being exactly zero
            if (a.transform.det() == 0 && a.transform.val[10] == 0) {
                a.transform.val[10] = 0.0001f;
            }
        }

        if (textureAnimateManager != null) {
            textureAnimateManager.applyToModel(a, deltaTime);
        }
    }

    /**
     * The buffer is parsed once and shared by both features. When both are on, the morph matrix is
     * applied before the vertices are rewritten. A parse failure is only printed, and the method
     * still returns 0.
     */
    private int updateFacemesh(byte[] buffer) {
        try {
            if (facemeshEnabled || morphEnabled) {
                FacemeshProto.facemesh faceMesh = FacemeshProto.facemesh.parseFrom(buffer);
                if (morphEnabled) {
                    // Set morph animation matrix
                    {
                        // Matrix4.set(float[]) copies the 16 values as libGDX's column-major val
                        // array. The result is then post-multiplied by the stored edit transform.
                        for (int i = 0; i < 16; ++i) {
                            morphArray[i] = faceMesh.getMatrix(i);
                        }
                        morphMatrix.set(morphArray).mul(transformMatrix);
                        a.transform.set(morphMatrix);
                    }
                }

                // Set facemesh animation
                if (facemeshEnabled) {

                    Iterator<Mesh> meshInter = a.model.meshes.iterator();
                    while(meshInter.hasNext())
                    {
                        Mesh mesh = meshInter.next();
                        int vertexCount = mesh.getNumVertices();
                        // vertexSize and offsets are in bytes, so dividing by 4 gives floats. For
                        // example, a 32-byte vertex gives a stride of 8; a position offset of 12
                        // bytes gives posOffset 3, so vertex 2's x sits at index 2*8+3 = 19.
                        int floatStride = mesh.getVertexAttributes().vertexSize / 4;
                        int posOffset = mesh.getVertexAttribute(1).offset / 4;
                        float[] vertices = new float[vertexCount * floatStride];
                        mesh.getVertices(vertices);
                        // vectorIndex is reset for each mesh, so every mesh reads the message's
                        // vertices from entry 0 and needs at least vertexCount entries.
                        int vectorIndex = 0;
                        for (int i = 0; i < vertexCount; ++i, ++vectorIndex) {
                            int index = i * floatStride + posOffset;
                            VectorProto.Vector v = faceMesh.getVertexs(vectorIndex);
                            vertices[index + 0] = v.getX();
                            vertices[index + 1] = v.getY();
                            vertices[index + 2] = v.getZ();
                        }
                        // Writes the full array back from offset 0, so attributes other than the
                        // position pass through unchanged from getVertices.
                        mesh.updateVertices(0, vertices);
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private int updateExpression(byte[] jsonData) {
        int result = 0;
        if (expressionEnabled && expressionProcess != null) {
            result = expressionProcess.apply(jsonData);
            if (result < 0) {
                return result;
            }
        }
        return result;
    }

    /**
     * Style 1 covers both facemesh and morph; any other style, including 2, returns 0 without
     * touching the entity.
     */
    public int dispatchData(int style, byte[] jsonData) {
        int result = 0;

        switch (style) {
            case 1:  // Facemesh
                result = updateFacemesh(jsonData);
                break;
            case 3:
                result = updateExpression(jsonData);
                break;
        }
        return result;
    }

    /**
     * Ignores its input and always returns 0.
     */
    public int handleEvent(String eventData) {
        return 0;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
