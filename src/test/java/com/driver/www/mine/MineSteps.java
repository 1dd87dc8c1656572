/*
 * Reusable user actions for the mine-screen tests, built on Robolectric shadows. tap checks that a
 * view is clickable, clicks it and drains queued work. The photo helpers write a small JPEG and
 * answer the album intent that the app starts for a result. albumAfterRecreate first rebuilds the
 * activity from its saved state, so the result reaches a new instance. result, date and find read
 * the loading dialog, set the date picker and search a dialog's view tree. Every helper reads the
 * latest toast or dialog, so callers must use them in the same order the app shows them.
 */
package com.driver.www.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.driver.www.R;
import com.driver.www.TestBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What a user does on the mine screens: taps, photos from the album, picker choices. */
final class MineSteps {

    /**
     * Reads the app's own toast layout, not the standard toast text; fails if no toast has been
     * shown yet, because getLatestToast then returns null.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString();
    }

    /** A finger's tap: only a clickable view answers it. */
    static void tap(View v) {
        // performClick fires a listener even on a view not marked clickable, so this assertion is
        // what makes a tap on a locked view fail the test.
        assertTrue(v.isClickable());
        v.performClick();
        // Drains work posted by the click, such as a dialog being shown, before the caller looks
        // for it.
        TestBackend.idle();
    }

    static void grantCamera() {
        // The two permissions the photo chooser asks for; without them a tap on a photo slot shows
        // the permission prompt instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A small photo, as a camera or album holds it. */
    static File jpeg() throws IOException {
        // nanoTime in the name gives each call a new file in the app's cache directory.
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".jpg");
        // A 40×30 image with no alpha channel, a type ImageIO's JPEG writer can encode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return jpeg;
    }

    /** Taps a photo slot, chooses the album, returns a small JPEG from it and waits until done. */
    static void photo(Activity host, View slot, BooleanSupplier done) throws IOException {
        File jpeg = jpeg();
        tap(slot);
        // Chooses the album in the chooser dialog that the slot tap opened.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.select_album_tv));
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        // Answers that exact intent with RESULT_OK and the file's Uri, as a gallery app would.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        TestBackend.waitFor(done);
    }

    /**
     * Taps a photo slot and opens the album; meanwhile the system ends the app, so the photo comes
     * back to the screen made anew from its saved state. Returns that screen.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T albumAfterRecreate(ActivityController<T> screen, int slot) throws IOException {
        File jpeg = jpeg();
        tap(screen.get().findViewById(slot));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.select_album_tv));
        // The request code is kept because the rebuilt activity must get the answer under the same
        // code.
        int request = shadowOf(screen.get()).getNextStartedActivityForResult().requestCode;
        Bundle saved = new Bundle();
        // Pause, save and stop are the system's steps before it ends the process; the bundle holds
        // what onSaveInstanceState wrote.
        screen.pause().saveInstanceState(saved).stop();
        // Same class and launch intent, restored from the bundle; setup(saved) runs the full
        // start-up with that state.
        T again = Robolectric.buildActivity((Class<T>) screen.get().getClass(), screen.getIntent()).setup(saved).get();
        // Delivers the result straight to the new instance, because the pending request belonged
        // to the old one.
        shadowOf(again).callOnActivityResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        TestBackend.idle();
        return again;
    }

    /** A photo of a papers screen: its upload ends with the toast "上传成功". */
    static void upload(Activity host, View slot) throws IOException {
        int toasts = ShadowToast.shownToastCount();
        // Counting first means the wait matches only a new "上传成功" toast.
        photo(host, slot, () -> ShadowToast.shownToastCount() > toasts && "上传成功".equals(toast()));
    }

    /** The message of the loading dialog, once the server's answer turned it to a result. */
    static String result() {
        // The state view turns visible once the server's answer has replaced the spinner with a
        // result.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.loading_state_tv).getVisibility() == View.VISIBLE);
        Dialog d = ShadowDialog.getLatestDialog();
        String text = ((TextView) d.findViewById(R.id.loading_message_tv)).getText().toString();
        // Runs one second of main-looper time, so the dialog's delayed close happens before the
        // next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return text;
    }

    /** Taps the button and expects that check message. */
    static void check(View button, String message) {
        tap(button);
        assertEquals(message, toast());
    }

    /** The view of that class (or the one showing that text) in a dialog. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth-first search, parent before children; with text null the first view of the type
        // wins, and with text set the view is cast to TextView, so the type must be one.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the date row, turns the picker's wheels to that day and confirms. */
    static void date(View row, int year, int month, int day) {
        tap(row);
        Dialog picker = ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so callers pass months from 1: May is 5 here and 4 to
        // the picker.
        find(picker.getWindow().getDecorView(), android.widget.DatePicker.class, null).updateDate(year, month - 1, day);
        // The confirm control has no id the tests use, so it is found by its text.
        tap(find(picker.getWindow().getDecorView(), TextView.class, "确定"));
    }
}
