package com.renvozo.library.camera;

import com.renvozo.library.camera.basecamera.StateCamera;

/** The camera that MTCamera.Builder builds: the engine with its dispatch to components and listeners. */
final class MTCameraImpl extends DispatchingCamera {
    MTCameraImpl(StateCamera camera, MTCamera.Builder builder) {
        super(camera, builder);
    }
}
