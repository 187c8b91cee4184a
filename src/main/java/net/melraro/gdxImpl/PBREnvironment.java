/*
 * Loads the image-based lighting set for PBR from one directory: three cube maps from the diffuse,
 * environment and specular subfolders, plus brdfLUT.png. It sets them on the scene manager's a and
 * optionally adds a skybox built from the environment map. init returns -1 unless the scene
 * manager is given and both the directory and the LUT file exist. release clears those settings
 * and disposes every texture and map this class created.
 */
package net.melraro.gdxImpl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.Texture;

import net.melraro.gltf.scene3d.attributes.PBRCubemapAttribute;
import net.melraro.gltf.scene3d.attributes.PBRTextureAttribute;
import net.melraro.gltf.scene3d.scene.SceneManager;
import net.melraro.gltf.scene3d.scene.SceneSkybox;
import net.melraro.gltf.scene3d.utils.EnvironmentUtil;

public class PBREnvironment {
    private static final String TAG = "PBREnvironment";

    private SceneManager sceneManager;
    private Cubemap diffuseMap;
    private Cubemap environmentMap;
    private Cubemap specularMap;
    private Texture brdfTexture;
    private SceneSkybox skybox;
    /**
     * Each path is a filename prefix inside the directory; for example /env with diffuse/diffuse_
     * gives /env/diffuse/diffuse_. EnvironmentUtil.a then receives ".png", and for specular also
     * "_" and 9.
     */
    private int loadCubemaps(String i_cubePath){
        diffuseMap = EnvironmentUtil.a(new AbsoluteFileHandleResolver(), RDBaseFile.joinPath(i_cubePath, "diffuse/diffuse_"), ".png", EnvironmentUtil.c);
        environmentMap = EnvironmentUtil.a(new AbsoluteFileHandleResolver(), RDBaseFile.joinPath(i_cubePath, "environment/environment_"), ".png", EnvironmentUtil.c);
        specularMap = EnvironmentUtil.a(new AbsoluteFileHandleResolver(), RDBaseFile.joinPath(i_cubePath, "specular/specular_"), "_", ".png", 9, EnvironmentUtil.c);
        return 0;
    }
    public int init(String i_cubePath, SceneManager i_sceneManager,boolean i_bEnabledSkybox) {
        // Starts at -1, so each failure branch below returns -1 without assigning it.
        int nResult = -1;

        this.sceneManager = i_sceneManager;
        if(sceneManager == null) {
            Gdx.app.error(TAG, "m_sceneManager null");
        } else {
            if(!RDBaseFile.fileExists(i_cubePath)) {
                Gdx.app.error(TAG, "i_cubePath is not exist: " + i_cubePath);
            } else {
                int result = loadCubemaps(i_cubePath);
                if(result < 0 ){
                    Gdx.app.error(TAG, "createEnv error");
                    nResult = result;
                } else {
                    String brdfPath = RDBaseFile.joinPath(i_cubePath, "brdfLUT.png");
                    if(!RDBaseFile.fileExists(brdfPath)) {
                        Gdx.app.error(TAG, "brdfPath is not exist: " + brdfPath);
                    } else {
                        // The LUT is loaded only after its existence check. When the file is
                        // missing, the cube maps above stay loaded until release disposes them.
                        this.brdfTexture = new Texture(Gdx.files.absolute(brdfPath));
                        nResult = result;
                        if(i_bEnabledSkybox) {
                            // The skybox is kept in a field so release can hand it to h() later.
                            sceneManager.a(skybox = new SceneSkybox(environmentMap));
                        }
                        sceneManager.a.set(PBRCubemapAttribute.a(diffuseMap));
                        sceneManager.a.set(PBRCubemapAttribute.b(specularMap));
                        sceneManager.a.set(new PBRTextureAttribute(PBRTextureAttribute.H, brdfTexture));
                        sceneManager.b(1f);
                    }
                }
            }
        }

        return nResult;
    }

    /**
     * Clears sceneManager.a entirely, including entries this class did not set, and removes the
     * skybox before disposing the maps it used. Each field is nulled after disposal, so a repeated
     * call skips it.
     */
    public void release() {

        if(this.sceneManager != null) {
            if( sceneManager.a != null) {
                sceneManager.a.clear();
            }
            sceneManager.a((SceneSkybox)null);
        }
        if(this.diffuseMap != null) {
            diffuseMap.dispose();
            diffuseMap = null;
        }
        if(this.environmentMap != null) {
            environmentMap.dispose();
            environmentMap = null;
        }
        if(this.specularMap != null) {
            specularMap.dispose();
            specularMap = null;
        }

        if(this.brdfTexture != null) {
            brdfTexture.dispose();
            brdfTexture = null;
        }

        if(this.skybox != null) {
            skybox.h();
            skybox = null;
        }
    }
}
