/*
 * Home screen that lists the saved documents and starts scanning. onCreate and onRestart both read
 * the document set from DocStorage, showing the list when it has entries and an empty-state layout
 * otherwise. The floating button calls requestStoragePermission, which either asks the system for
 * missing permissions or, if all are already granted, calls onRequestPermissionsResult itself with
 * an all-granted result. That callback opens CameraActivity unless write-storage permission was
 * refused.
 */
package com.torvirel.scankaro;

import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.DocStorage;
import app.doc.DocAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Every permission in this array is checked before the camera opens; the already-granted path
     * builds its result array from the same list.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public DocAdapter docAdapter;
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.mainToolbar);
        toolbar.setTitle("  " + "Home");
        setSupportActionBar(toolbar);
        recyclerView=findViewById(R.id.hrecycleview);
        emptyLayout = findViewById(R.id.feedempty);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        docAdapter = new DocAdapter(this);
        recyclerView.setAdapter(docAdapter);

        HashMap<String, String> docs = DocStorage.getDocSet(this);
        // A null and an empty document set are treated alike and both show the placeholder.
        if(docs != null && !docs.isEmpty()) {
            docAdapter.loadDocs(docs);
        } else {
            recyclerView.setVisibility(View.GONE);
            ImageView emptyIcon = findViewById(R.id.emptyimg);
            TextView emptyTv = findViewById(R.id.emptytv);
            emptyTv.setText("Start Scanning Documents");
            emptyIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_56392));
            emptyLayout.setVisibility(View.VISIBLE);
        }

        //handle permission, nd open camera on its granted
        final FloatingActionButton pickFab = findViewById(R.id.btnPick);

        pickFab.setOnClickListener((View v) -> requestStoragePermission());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 101 is the request code used in requestStoragePermission, both for the system prompt and
        // for the direct call.
        if (requestCode == 101) {
            // Only a denied WRITE_EXTERNAL_STORAGE stops the launch; any other denied entry is
            // passed over.
            for (int permissionIndex = permissions.length - 1; permissionIndex >= 0; --permissionIndex) {

                if (grantResults[permissionIndex] != PackageManager.PERMISSION_GRANTED) {
                    // Exit when a permission is not granted
                    if (permissions[permissionIndex].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Required permission '" + permissions[permissionIndex] + "' not granted", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        }
        // Reached on any grant result that did not return early above, including codes other than
        // 101.
        Intent i = new Intent(this, CameraActivity.class);
        startActivity(i);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads the list when the user returns, e.g. from the camera, so new documents appear.
        refreshDocuments();
    }

    public void requestStoragePermission() {
        List<String> permission_list = new ArrayList<>();
        for (String permit : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, permit) != PackageManager.PERMISSION_GRANTED) {
                permission_list.add(permit);
            }
        }

        // Only permissions not yet granted are requested, so the system dialog never asks again
        // for ones already held.
        if (!permission_list.isEmpty()) {
            // Permissions are not granted
            ActivityCompat.requestPermissions(MainActivity.this, permission_list.toArray(new String[permission_list.size()]), 101);
        } else {
            // Permissions are already granted.
            int[] grantResults = new int[STORAGE_PERMISSIONS.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            // Reuses the result callback so both paths share the same camera launch.
            onRequestPermissionsResult(101, STORAGE_PERMISSIONS, grantResults);
        }
    }

    public void refreshDocuments() {
        HashMap<String, String> docs = DocStorage.getDocSet(this);
        if (docs != null && !docs.isEmpty()) {
            docAdapter.loadDocs(docs);
            // Visibility is only swapped when the current state is the opposite, so repeated
            // refreshes leave the views alone.
            if (emptyLayout.getVisibility() == View.VISIBLE) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            if(emptyLayout.getVisibility() == View.GONE) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }
}
