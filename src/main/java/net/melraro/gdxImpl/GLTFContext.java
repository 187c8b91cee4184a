/*
 * Loads gltf models into a PBR scene and runs it each frame. init builds the scene manager, an
 * optional offscreen frame buffer and the physics world. loadConfig parses the scene JSON, sets up
 * the environment, viewport and camera, and binds each model folder to an RDEntity that both the
 * entity manager and the scene manager hold. Per frame, update advances the scene, the entities
 * and a physics step wrapped by startPhysics and stopPhysics, and render clears and draws into the
 * frame buffer or the current target. Gestures go to the entity manager, and release frees
 * everything and nulls the managers. init must run before loadConfig, which uses sceneManager and
 * nativeWorld.
 */
package net.melraro.gdxImpl;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputControllerEx;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.welsatix.ogre.edit.EDSceneItemInfo;
import com.welsatix.ogre.edit.EDTransformInfo;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.melraro.gltf.loaders.gltf.GLTFLoader;
import net.melraro.gltf.scene3d.scene.SceneAsset;
import net.melraro.gltf.scene3d.scene.SceneManager;
import net.melraro.gltf.scene3d.scene.SceneRenderableSorterEx;
import net.melraro.gltf.scene3d.shaders.PBRShaderProvider;
import net.melraro.physical.PTNativeWorld;

/**
 * 三维上下文，加载gltf格式三维模型
 */
public class GLTFContext {

    private static final String TAG = "GLTFContext";

    /**
     * Passed once to setDebugDrawEnabled in init, and only after the physics world reports
     * success.
     */
    private static final boolean debugEnabled = false;
    /** 三维渲染场景 */
    private SceneManager sceneManager;
    /** PBR环境变量 */
    private PBREnvironment environment;
    /** 视窗 */
    private Viewport viewport;
    /** bullet物理引擎 */
    private PTNativeWorld nativeWorld;

    /** 加载场景实体时通知其配置信息 */
    public interface entityUpdateCb {
        /**
         * Receives the parsed config.json of a model after its entity is bound and named, but
         * before loadSceneConfig applies that config.
         */
        void onEntityUpdate(GXSceneSubInfo subInfo);
    }
    /** 场景实体加载时的回调 */
    private entityUpdateCb updateCallback;
    /**
     * Only one listener is kept: a later call replaces it, and null turns the notification off.
     */
    public void setEntityUpdateCb(entityUpdateCb cb) {
        updateCallback = cb;
    }
    /**
     * Bone count given to both PBRShaderProvider calls when init builds the scene manager.
     */
    private int maxBones = 24;
    /**
     * Running maximum of sceneAsset.e over the loaded models. It starts at 0 and never decreases.
     * After the last model, createScene hands PBRShaderProvider.b(usedMaxBones) to the scene
     * manager.
     */
    private int usedMaxBones = 0;
    /** 收集三维资源，释放*/
    private ArrayList<Disposable> disposables = new ArrayList<>();
    /** 离屏渲染用的帧缓冲 */
    private FrameBuffer frameBuffer = null;
    /** 收集RDEntity实例，在RDEntity中含有可动画化的gltf模型 */
    private RDEntityMgr entityMgr = new RDEntityMgr();
    /** GL绘图器控制相机视角（旋转、放大、缩小） */
    private CameraInputControllerEx cameraController = null;
    /** 是否开启输入模式 */
    private boolean inputEnabled = false;
    /** 背景场景颜色 */
    private GXSceneManagerInfo.MTColor clearColor = new GXSceneManagerInfo.MTColor();

    /**
     * Sum of the timed update spans in milliseconds, used only for the logged average. For
     * example, spans of 4, 6 and 5 ms give 15 / 3 = 5, and integer division truncates.
     */
    private long totalFrameTime = 0;
    private int frameCount = 0;
    /**
     * Takes effect on the next render. A later loadConfig overwrites it if the scene JSON carries
     * a color.
     */
    public void setClearColor(float r, float g, float b, float a ) {
        clearColor.setAlpha(a);
        clearColor.setRed(r);
        clearColor.setBlue(b);
        clearColor.setGreen(g);
    }

    /**
     * 获取
     * @return SceneManager
     */
    public SceneManager getSceneManager() {
        return sceneManager;
    }
    /**
     * 获取三维实体管理器
     * @return RDEntityMgr
     */
    public RDEntityMgr getEntityMgr() {
        return entityMgr;
    }

    /**
     * 加载图片立方体相关图片，用于PBR渲染
     * @param i_cubePath 图片目录
     * @return 0 成功或其他失败
     */
    private int initEnvironment(String i_cubePath, boolean bEnableSkybox) {
        // The environment is built only once. Once the field is set, a later call ignores both
        // arguments and returns 0, even if the first init failed, because the object stays
        // assigned.
        int nResult = 0;
        if(environment == null) {
            environment = new PBREnvironment();
            nResult = environment.init(i_cubePath, sceneManager, bEnableSkybox);
            if(nResult < 0) {
                Gdx.app.error(TAG, "pbr environment init error");
            }
        }
        return nResult;
    }

    /**
     * GLTF合成器初始化，创建sceneManager及物理世界
     *
     * @return 0 成功或失败
     */
    public int init(RDEngineListen engineListen, boolean bFBO) {
        // Both PBRShaderProvider calls receive maxBones (24). A new scene manager is built on
        // every init.
        sceneManager = new SceneManager(
                PBRShaderProvider.b(maxBones),
                PBRShaderProvider.c(maxBones),
                new SceneRenderableSorterEx());
        // The listener is set before createScene adds any entity.
        entityMgr.setEngineListener(engineListen);

        if(bFBO) {
            // Sized to the surface at init time. The true flag asks libGDX for a depth attachment,
            // which the depth clear in render relies on.
            frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        }
        int nResult = 0;
        // The physics world is created once per context; a second init keeps it and returns 0.
        if(nativeWorld == null) {
            nativeWorld = new PTNativeWorld();
            nResult = nativeWorld.init();
            if(nResult >=0) {
                nativeWorld.setDebugDrawEnabled(debugEnabled);
            }
        }
        // Negative only when the physics world failed to initialise. The scene manager and the
        // frame buffer are created either way.
        return nResult;
    }

    public int getTextureId() {
        // GL handle of the offscreen color texture, or -1 when init ran without an FBO or after
        // release.
        return frameBuffer != null ? frameBuffer.getColorBufferTexture().getTextureObjectHandle() : -1;
    }
    /**
     * Called from render after drawing, so changes it makes show from the next frame. It calls the
     * camera controller's a(), then drains queued Android events into the input processor that
     * createScene installed.
     */
    private void flushInput() {
        // The cast below requires Gdx.input to be an AndroidInput whenever input is enabled.
        if(inputEnabled) {
            if (Gdx.input != null) {
                if(cameraController != null) {
                    cameraController.a();
                }
                ((AndroidInput)Gdx.input).processEvents();
            }
        }
    }
    /**
     * 渲染
     */
    public int render(int nFBO) {

        // While an FBO exists, the viewport, the clear and the drawing below all target it instead
        // of the default framebuffer.
        if(frameBuffer != null) {
            frameBuffer.begin();
        }
        if(sceneManager != null) {
            // Until a scene config is loaded there is no viewport, so the whole surface is used.
            if(viewport == null) {
                Gdx.gl20.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            } else {
                Gdx.gl20.glViewport(viewport.getX(), viewport.getY(), viewport.getWidth(),
                        viewport.getHeight());
            }
            Gdx.gl20.glClearColor(clearColor.getRed(), clearColor.getGreen(), clearColor.getBlue(), clearColor.getAlpha());
            Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
            // 模式1时只清屏，不渲染场景
            if(nFBO != 1) {
                // Mode 1 skips this block, so it only clears. Otherwise the order is the scene
                // manager's d(), physics debug drawing with sceneManager.c, then input.
                sceneManager.d();

                if(nativeWorld != null ) {
                    nativeWorld.drawDebug(sceneManager.c);
                }
                flushInput();
            }
        }

        if(frameBuffer != null) {
            // Submits queued GL commands before the frame buffer is unbound.
            Gdx.gl20.glFlush();
            frameBuffer.end();
        }
        // Always returns 0; nFBO only decides whether to draw.
        return 0;
    }
    /**
     * The scene manager advances first, then the entities. If updateEntities returns 1, that value
     * is returned at once and this frame's physics step is skipped. Otherwise each phase of the
     * physics bracket is timed in milliseconds and logged.
     */
    public int update(float fDeltaTime) {

        if(sceneManager != null) {
            sceneManager.a(fDeltaTime);
        }
        if(entityMgr!=null) {
            int result = entityMgr.updateEntities(fDeltaTime);
            if(result == 1) return result;
        }
        if (entityMgr!=null) {
            long lStepStart = System.currentTimeMillis();
            entityMgr.startPhysics();
            long lStepStart2 = System.currentTimeMillis();
            if(nativeWorld != null) {
                nativeWorld.step(fDeltaTime);
            }
            long lStepStart3 = System.currentTimeMillis();
            entityMgr.stopPhysics();
            long lStepEnd = System.currentTimeMillis();

            // Incremented before the division below, so the average never divides by zero.
            ++frameCount;
            totalFrameTime+=(lStepEnd - lStepStart);

            LogDebug.i(TAG, "step before " + (lStepStart2-lStepStart) + " step " + (lStepStart3 - lStepStart2) +
                    " end " + (lStepEnd - lStepStart3) +" total " + (lStepEnd - lStepStart)
                    + " average " + totalFrameTime/frameCount + " frame " + frameCount);
        }
        return 0;
    }

    /**
     * 根据触发事件更新三维显示
     * @param i_sEvent 触摸事件
     */
    public void setEntityName(String i_sEvent) {
        // The string is dispatched as an event through the entity manager. This does nothing after
        // release, which nulls entityMgr.
        if(entityMgr != null) {
            entityMgr.dispatchEvent(i_sEvent);
        }
    }
    /**
     * 手机按下拖动时控制三维实体旋转
     * @param i_nX X方向移动距离
     */
    public void onDrag(float i_nX) {
        // The horizontal drag distance is passed on unchanged. Like every gesture handler here,
        // this does nothing after release.
        if(entityMgr != null) {
            entityMgr.rotateEntities(i_nX);
        }
    }

    /**
     * 手机双指捏合动作时控制三维实体
     * @param i_nDis 移动距离
     */
    public void onPinch(float i_nDis) {
        if(entityMgr != null) {
            // Pinch distance is routed to translateEntitiesX, not to a scaling call.
            entityMgr.translateEntitiesX(i_nDis);
        }
    }

    /**
     * 手机双指旋转时控制三维实体
     * @param i_nAngle 旋转角度
     */
    public void onRotate(float i_nAngle) {
        if(entityMgr != null) {
            // The rotation angle is routed to translateEntitiesY.
            entityMgr.translateEntitiesY(i_nAngle);
        }
    }
    /**
     * 手机滚动放大缩小时控制三维实体响应缩放
     * @param i_nScale 缩放比例
     */
    public void onScroll(float i_nScale) {
        if(entityMgr != null) {
            entityMgr.scaleEntities(i_nScale);
        }
    }

    /**
     * 设置输入可用
     * @param i_bEnabled
     */
    public void setInputEnabled(boolean i_bEnabled) {
        // flushInput reads this on each drawn frame. While it is false, this class does not drain
        // queued Android input events.
        inputEnabled = i_bEnabled;
    }
    /**
     * 重置三维实体
     */
    public void reset() {
        // Entities are reset first, then the scene manager's j() runs. Each call is skipped when
        // its manager is null.
        if(entityMgr != null) {
            entityMgr.resetEntities();
        }
        if(sceneManager != null) {
            sceneManager.j();
        }
    }
    /**
     * 为sceneManager设置属性，应用于shader中相应计算
     * @param i_nName    name
     * @param i_fvalue   value
     */
    public void setSceneFloat(int i_nName, float i_fvalue) {
        if(sceneManager != null) {
            // Forwarded unchanged to sceneManager.a(int, float); does nothing before init or after
            // release.
            sceneManager.a(i_nName, i_fvalue);
        }
    }
    /**
     * Loads the environment, viewport, camera and every model listed in the scene JSON. Returns -1
     * when a model directory, its gltf file or its config.json is missing, and the entity's
     * negative result when binding it or loading its config fails. Entities and assets loaded
     * before that point stay registered and are freed by release.
     */
    private int createScene(String i_sSceneInfo) {
        int nResult = 0;
        // fromJson returns null when the text is empty or fails to parse.
        GXSceneManagerInfo sceneInfo =GXSceneManagerInfo.fromJson(i_sSceneInfo);
        // sceneType names the directory of the cube maps, and visible is used as the skybox
        // switch.
        nResult = initEnvironment(sceneInfo.getSceneType(), sceneInfo.isVisible());
        if(nResult < 0) {
            Gdx.app.error(TAG, "createEnv failed");
            return nResult;
        }
        GXSceneManagerInfo.MTPosition pos = sceneInfo.getPosition();

        // If the JSON has no color, clearColor keeps its current values.
        sceneInfo.copyColorTo(clearColor);

        // A new viewport replaces any earlier one. Its perspective camera becomes the scene camera
        // unless a camera-type model below replaces it.
        viewport = new Viewport();
        viewport.configure(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), pos.getViewX(), pos.getViewY(), pos.getViewWidth(), pos.getViewHeight());
        sceneManager.a(this.viewport.getPerspectiveCamera());

        if (Gdx.input != null) {
            cameraController = new CameraInputControllerEx(this.viewport.getPerspectiveCamera());
            cameraController.j = 600.0f;
            // The controller is created whenever input exists, but it is installed as the
            // processor only on Android, which matches the AndroidInput cast in flushInput.
            if(Gdx.app.getType() == Application.ApplicationType.Android) {
                Gdx.input.setInputProcessor(cameraController);
            }
        }

        List<EDSceneItemInfo> arrItems = sceneInfo.getSceneItems();
        for (EDSceneItemInfo item:arrItems) {
            // A non-empty root overrides basePath. For example, with an empty root, basePath /a
            // and id car resolve to /a/car.
            String root = item.root;
            for (String sId:item.IdArray) {
                String scenePath;
                if(!RDBaseFile.hasText(root)) {
                    scenePath = RDBaseFile.joinPath(sceneInfo.getBasePath(), sId);
                } else {
                    scenePath = RDBaseFile.joinPath(root, sId);
                }
                if(!RDBaseFile.fileExists(scenePath)) {
                    Gdx.app.error(TAG, "path is not exist: " + scenePath);
                    nResult = -1;
                    return nResult;
                }

                // Only the first match is used, and File.listFiles gives no order, so a folder
                // with several gltf files loads one of them.
                ArrayList<String> gltfList = RDBaseFile.listFilesByExtension(scenePath, "gltf");
                if(gltfList.isEmpty()) {
                    Gdx.app.error(TAG, "gltfList is empyt ");
                    nResult = -1;
                    return nResult;
                }

                String gltfUrl = gltfList.get(0);
                if(!RDBaseFile.hasText(gltfUrl)) {
                    Gdx.app.error(TAG, "gltfUrl is not exist: " + gltfUrl);
                    nResult = -1;
                    return nResult;
                }

                FileHandle gltfFileHandle = Gdx.files.absolute(gltfUrl);
                long lStart = System.currentTimeMillis();

                SceneAsset sceneAsset;
                GLTFLoader gltfLoader = null;
                if(gltfFileHandle.extension().equalsIgnoreCase("gltf")) {
                    gltfLoader = new GLTFLoader();
                    sceneAsset = gltfLoader.a(gltfFileHandle);
                }else{
                    sceneAsset = null;
                }
                long lEnd = System.currentTimeMillis();

                Gdx.app.log(TAG,"load libgdx time ===========gltf " + (lEnd-lStart));
                // The asset and loader are queued before the config checks, so release still frees
                // them if a later step fails.
                disposables.add(sceneAsset);
                if(gltfLoader != null)
                    disposables.add(gltfLoader);
                //load configJson
                String sSceneJson;

                // The config.json must sit beside the gltf; a null or empty read stops the whole
                // scene with -1.
                sSceneJson = RDBaseFile.readTextFile(scenePath, "config.json");
                if (!RDBaseFile.hasText(sSceneJson)) {
                    nResult = -1;
                    return nResult;
                }

                GXSceneSubInfo subInfo;

                subInfo =GXSceneSubInfo.fromJson(sSceneJson);

                RDEntity entity = new RDEntity(sceneAsset);
                nResult = entity.bindSceneManager(sceneManager);
                if(nResult < 0) {
                    Gdx.app.error(TAG, "scene.init error");
                    return nResult;
                }
                entity.setEntityName(sId);

                // The callback gets the same object that loadSceneConfig receives next, so any
                // field it changes is what gets applied.
                if(updateCallback != null) {
                    updateCallback.onEntityUpdate(subInfo);
                }

                nResult = entity.loadSceneConfig(scenePath, subInfo);
                if(nResult < 0) {
                    Gdx.app.error(TAG, "scene.config error");
                    return nResult;
                }

                //load phy file
                String phyConfigPath = RDBaseFile.joinPath(scenePath, "bt.phy");
                LogDebug.i(TAG,"20210610T path " + scenePath);
                // Physics is optional per model and is attached only when bt.phy exists in the
                // model folder.
                if(RDBaseFile.fileExists(phyConfigPath)) {
                    LogDebug.i(TAG,"20210610T phyConfigPath " + phyConfigPath);
                    entity.attachPhysics(nativeWorld, phyConfigPath);
                }

                entityMgr.addEntity(entity);
                sceneManager.a(entity, true);

                // Because bLoop is fixed at true, the first animation starts with loop count -1;
                // it would be 1 if bLoop were false.
                boolean bLoop = true;

                Array anims = sceneAsset.d;
                if (anims.size > 0) {
                    String animId = ((Animation) anims.get(0)).id;
                    entity.animController.animate(animId, bLoop ? -1 : 1, 1f, null, 0f);
                }


                if(sceneAsset.e > usedMaxBones)
                    usedMaxBones = sceneAsset.e;

                // 相机类型的场景使用最后一个节点的相机
                if(subInfo.getSceneType().equals(GXSceneSubInfo.SCENE_CAMERA_TYPE)) {
                    // Walking the whole node map leaves camRoot at the last entry's node id, or ""
                    // when the map is empty. libGDX ObjectMap iterates in hash order, not file
                    // order.
                    String camRoot = "";
                    Iterator it = entity.nodeMap.entries();
                    while (it.hasNext()) {
                        camRoot = ((Node) ((ObjectMap.Entry) it.next()).key).id;
                    }
                    // Replaces the viewport camera, so in the same config a later camera model
                    // overrides an earlier one.
                    Camera cam =  entity.getCamera(camRoot);
                    sceneManager.a(cam);
                }

                EDTransformInfo transform = subInfo.getTransform();
                // Position, the rotation quaternion (x, y, z, w) and scale from config.json are
                // composed into entity.a's transform.
                Vector3 trans = new Vector3(transform.getPx(), transform.getPy(), transform.getPz());
                Quaternion rotation = new Quaternion(transform.getRx(), transform.getRy(), transform.getRz(),
                        transform.getRw());
                Vector3 scale = new Vector3(transform.getSx(), transform.getSy(), transform.getSz());
                entity.a.transform.set(trans, rotation, scale);
            }
        }

        // Runs only after every model has loaded, because error paths return earlier. For example,
        // models using 10 and 18 bones give PBRShaderProvider.b(18).
        sceneManager.a(PBRShaderProvider.b(usedMaxBones));

        // Every failing path has already returned, so success reaches this point with 0.
        return nResult;
    }

    public CameraInputControllerEx getCameraController() {
        return cameraController;
    }
    /**
     * The argument goes to createScene as scene JSON text; it is not opened as a file here.
     */
    public int loadConfig(String i_sConfigPath) {
        Gdx.app.log(TAG, "configPath is: " + i_sConfigPath);
        return createScene(i_sConfigPath);
    }

    /**
     * 整个三维引擎释放，释放各管理器、PBR贴图相关资源、GLTF模型资源
     * 及Bullet物理引擎相关物理资源
     */
    public void release() {
        // The input processor is cleared only on Android, where createScene installed it.
        if (Gdx.input != null ) {
            if(Gdx.app.getType() == Application.ApplicationType.Android){
                Gdx.input.setInputProcessor((InputProcessor) null);
            }
        }
        // Teardown order: entities, environment maps, loaded assets and loaders, frame buffer,
        // scene manager, and the physics world last.
        if(entityMgr != null) {
            entityMgr.releaseEntities();
            entityMgr = null;
        }

        if(environment != null) {
            environment.release();
            environment = null;
        }

        for(Disposable res : disposables) {
            res.dispose();
        }

        // Clearing the list keeps a second release from disposing the same resources again.
        disposables.clear();

        if(frameBuffer != null) {
            frameBuffer.dispose();
            frameBuffer = null;
        }
        if(sceneManager != null) {
            sceneManager.h();
            sceneManager = null;
        }
        // Destroyed after the entities, which may have attached physics to it in createScene.
        if(nativeWorld != null) {
            nativeWorld.destroy();
            nativeWorld = null;
        }
        LogDebug.i(TAG, "release GLTF");
    }

}
