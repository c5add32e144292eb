// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): the tasks the detector queues.
package com.sensetime.ssidmobile.sdk.liveness.interactive;

import android.graphics.Rect;

abstract class Task implements Runnable {
    final InteractiveTaskServer server;

    Task(InteractiveTaskServer server) {
        this.server = server;
    }

    InteractiveDetector detector() {
        return server.detector;
    }
}

class CancelTask extends Task {
    CancelTask(InteractiveTaskServer server) {
        super(server);
    }

    @Override
    public void run() {
        server.state = -1;
    }
}

class RestartTask extends Task {
    RestartTask(InteractiveTaskServer server) {
        super(server);
    }

    @Override
    public void run() {
        if (detector() != null) {
            detector().reset();
            server.state = 0;
        }
    }
}

class MotionTypesTask extends Task {
    private final int[] motions;

    MotionTypesTask(InteractiveTaskServer server, int[] motions) {
        super(server);
        this.motions = motions.clone();
    }

    @Override
    public void run() {
        if (detector() != null) {
            detector().motions = motions;
        }
    }
}

class OrientationTask extends Task {
    private final int orientation;

    OrientationTask(InteractiveTaskServer server, int orientation) {
        super(server);
        this.orientation = orientation;
    }

    @Override
    public void run() {
        if (detector() != null) {
            detector().orientation = orientation;
        }
    }
}

class TargetRectTask extends Task {
    private final Rect rect;

    TargetRectTask(InteractiveTaskServer server, Rect rect) {
        super(server);
        this.rect = rect == null ? null : new Rect(rect);
    }

    @Override
    public void run() {
        if (detector() != null) {
            detector().targetRect = rect;
        }
    }
}

class InputFrameTask extends Task {
    private final byte[] frame;
    private final int width;
    private final int height;

    InputFrameTask(InteractiveTaskServer server, byte[] frame, int format, int width, int height) {
        super(server);
        this.frame = frame;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        if (detector() != null && (server.state == 0 || server.state == 1)) {
            detector().input(frame, width, height);
        }
    }
}
