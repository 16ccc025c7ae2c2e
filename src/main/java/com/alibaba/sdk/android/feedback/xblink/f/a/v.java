/*
 * Turns a two-item dialog choice into an image intent, which is handed with the chosen index to
 * u_2.access$2700 on the owner a. Choice 0 requests a photo capture into a new file under the j.a
 * path, keeps that path in a.f, and starts the capture for result with code 4001 only when a.a_3
 * is an Activity. Choice 1 picks from external images, and any other index does nothing.
 */
package com.alibaba.sdk.android.feedback.xblink.f.a;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.sdk.android.feedback.util.j;
import com.alibaba.sdk.android.feedback.xblink.i.b;

import java.io.File;

class v implements DialogInterface.OnClickListener {

    final u_2 a;

    v(u_2 owner) {
        this.a = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imgDir = new File(j.a);
            if (!imgDir.exists()) {
                imgDir.mkdirs();
            } else if (!imgDir.isDirectory()) {
                imgDir.delete();
                imgDir.mkdirs();
            }
            a.f = j.a +
                    File.separator +
                    b.a(System.currentTimeMillis() + "");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(a.f)));
            u_2.access$2700(a, 0, intent);
            if (a.a_3 instanceof Activity) {
                ((Activity) a.a_3).startActivityForResult(intent, 4001);
                if (a.g_2 != null) {
                    a.g_2.b();
                }
            }
        } else if (which == 1) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            u_2.access$2700(a, 1, intent);
            if (a.g_2 != null) {
                a.g_2.b();
            }
        }
    }
}
