// Stand-in for CameraView (not served here). The camera is a device, so this view only keeps the
// settings it is given; a picture is the JPEG file named by the system property cameraview.picture.
package com.otaliastudios.cameraview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Grid;
import com.otaliastudios.cameraview.controls.Hdr;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.markers.DefaultAutoFocusMarker;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each setting it is given without acting on it, so there is no preview, focus or flash;
 * takePicture reads the whole file at once and posts one PictureResult per listener to the main
 * looper.
 */
public class CameraView extends FrameLayout
{
    private final List<CameraListener> listeners = new ArrayList<>();
    private final Map<Gesture, GestureAction> gestures = new EnumMap<>(Gesture.class);
    private Activity lifecycleOwner;
    private Mode mode;
    private Audio audio;
    private Grid grid = Grid.OFF;
    private Hdr hdr = Hdr.OFF;
    private Flash flash = Flash.OFF;
    private DefaultAutoFocusMarker autoFocusMarker;

    public CameraView(Context context)
    {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setLifecycleOwner(Activity owner)
    {
        lifecycleOwner = owner;
    }

    public void setMode(Mode mode)
    {
        this.mode = mode;
    }

    public void setAudio(Audio audio)
    {
        this.audio = audio;
    }

    public void setGrid(Grid grid)
    {
        this.grid = grid;
    }

    public Grid getGrid()
    {
        return grid;
    }

    public void setHdr(Hdr hdr)
    {
        this.hdr = hdr;
    }

    public Hdr getHdr()
    {
        return hdr;
    }

    public void setFlash(Flash flash)
    {
        this.flash = flash;
    }

    public Flash getFlash()
    {
        return flash;
    }

    public void mapGesture(Gesture gesture, GestureAction action)
    {
        gestures.put(gesture, action);
    }

    public void setAutoFocusMarker(DefaultAutoFocusMarker marker)
    {
        autoFocusMarker = marker;
    }

    public void addCameraListener(CameraListener listener)
    {
        listeners.add(listener);
    }

    public void takePicture()
    {
        byte[] jpeg;
        try
        {
            // An unset property or a failed read throws from takePicture, whereas the library
            // reports capture errors through CameraListener.onCameraError.
            jpeg = Files.readAllBytes(Paths.get(System.getProperty("cameraview.picture")));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (CameraListener listener : listeners)
        {
            main.post(() -> listener.onPictureTaken(new PictureResult(jpeg)));
        }
    }
}
