/*
 * Holds the list of entities and fans each operation out to all of them in insertion order. Each
 * updateEntities call first advances every entity's animation. It then works out which data styles
 * at least one entity needs, asks engineListener for one buffer per style, and hands that buffer
 * to every entity. styleTypes is rebuilt from scratch on each update, so enabling or disabling
 * features on an entity takes effect on the next frame. engineListener must be set before any
 * entity enables a feature, because it is called without a null check.
 */
package net.melraro.gdxImpl;

import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RDEntityMgr {
    private static final String TAG = "RDEntityMgr";

    private Set<Integer> styleTypes = new HashSet<Integer>();
    private ArrayList<RDEntity> entities = new ArrayList<RDEntity>();
    private RDEngineListen engineListener = null;

    public void addEntity(RDEntity entity) {
        entities.add(entity);
    }

    public void setEngineListener(RDEngineListen listener) {
        engineListener = listener;
    }

    public int getEntityCount() {
        return entities.size();
    }

    /**
     * Returns null past the end of the list rather than throwing.
     */
    public RDEntity getEntity(int index) {
        return (index < entities.size()) ? entities.get(index) : null;
    }

    /**
     * Returns the first entity whose name matches; names are not checked for uniqueness when
     * entities are added.
     */
    public RDEntity findEntity(String entityName) {
        for (RDEntity entity : entities) {
            if (entity.getEntityName().equals(entityName)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by the caller affect every later fan-out.
     */
    public ArrayList<RDEntity> getEntities() {
        return entities;
    }
    // 1 - Facemesh
    // 2 - Texture animation
    // 3 - Expression
    private void collectStyleTypes() {
        for (RDEntity entity : entities) {
            if (entity.isFacemeshEnabled() ||
                entity.isMorphEnabled()) {
                styleTypes.add(1);
            }
            if (entity.isTextureAnimEnabled()) {
                styleTypes.add(2);
            }
            if (entity.isExpressionEnabled()) {
                styleTypes.add(3);
            }
        }
    }

    public void startPhysics() {
        for (RDEntity entity : entities) {
            entity.startPhysics();
        }
    }

    public void stopPhysics() {
        for (RDEntity entity : entities) {
            entity.stopPhysics();
        }
    }

    /**
     * Updates every entity, then feeds the detection data to them.
     * 先更新纹理动画，再更新图片识别部分
     * @param deltaTime Time increment since last update for animation timing.
     */
    public int updateEntities(float deltaTime) {
        int result = 0;
        for (RDEntity entity : entities) {
            entity.updateAnimation(deltaTime);
        }
        // Cleared before collecting, so styles needed only on an earlier frame are not requested
        // again.
        styleTypes.clear();
        collectStyleTypes();
        if (!styleTypes.isEmpty()) {
            for (Integer style : styleTypes) {
                // One buffer per style is shared by all entities; each entity decides in
                // dispatchData whether to use it.
                byte[] jsonData = engineListener.getDetectInfo(style);
                if (jsonData == null) {
                    LogDebug.i(TAG, "not get buf style is: " + style);
                    // A missing buffer for style 1 or 2 ends the update with 1. For any other
                    // style the loop stops and the last dispatch result is returned, so later
                    // styles are skipped for this frame.
                    if (style == 1 || style == 2) {
                        return 1;
                    }
                    break;
                }
                for (RDEntity entity : entities) {
                    result = entity.dispatchData(style, jsonData);
                    // The first negative result from any entity aborts the rest of the dispatch
                    // and is returned unchanged.
                    if (result < 0) {
                        return result;
                    }
                }
            }
        }
        return result;
    }

    public void dispatchEvent(String eventData) {
        for (RDEntity entity : entities) {
            entity.handleEvent(eventData);
        }
    }

    public void rotateEntities(float angle) {
        for (RDEntity entity : entities) {
            entity.setRotationY(angle);
        }
    }

    public void translateEntitiesX(float offsetX) {
        for (RDEntity entity : entities) {
            entity.translateX(offsetX);
        }
    }

    public void translateEntitiesY(float offsetY) {
        for (RDEntity entity : entities) {
            entity.translateY(offsetY);
        }
    }

    public void translateEntities(float offsetX, float offsetY) {
        for (RDEntity entity : entities) {
            entity.translateXY(offsetX, offsetY);
        }
    }

    public void scaleEntities(float factor) {
        for (RDEntity entity : entities) {
            entity.setUniformScale(factor);
        }
    }

    public void resetEntities() {
        for (RDEntity entity : entities) {
            entity.resetTransform();
        }
    }

    public void releaseEntities() {
        for (RDEntity entity : entities) {
            entity.releaseResources();
        }
    }


}
