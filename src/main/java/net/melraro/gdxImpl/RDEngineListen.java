package net.melraro.gdxImpl;

/**
 * What the 3D engine asks its host: the latest detection result (face mesh, expression and the
 * like) of a style, as the serialized bytes the entities parse; null when there is none.
 */
public interface RDEngineListen {

    byte[] getDetectInfo(int style);
}
