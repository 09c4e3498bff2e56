/*
 * Runs the main scanner screen: it shows thumbnails of the page images held in the hosting
 * ScanActivity's imagePathList and lets the user add a page from the gallery or camera, open a
 * preview, delete one page, clear all, or build the PDF with CreatePDFItext. The host must be a
 * ScanActivity, since nearly every method casts getActivity() to it. On attach the list is
 * reloaded from the activity's saved state, the imagePath navigation argument is appended once,
 * and the list is saved again. A picked or captured image leaves this screen by navigating to the
 * scan destination with the image's URI string.
 */
package com.rendatec.imobs.core.scanner.ScannerFragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.rendatec.imobs.core.ControlBuilder;
import com.rendatec.imobs.core.IMobiApp;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.FileUtil;
import com.rendatec.imobs.core.Util.StaticObjects;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.databinding.FragmentDefaultBinding;
import com.rendatec.imobs.core.scanner.Adapter.ImageThumbNailAdapter;
import com.rendatec.imobs.core.scanner.ScanActivity;
import com.rendatec.imobs.core.ui.CameraFinalActivity;
import com.rendatec.imobs.core.ui.CameraXActivity;
import com.rendatec.imobs.core.utility;

import java.io.File;
import java.util.List;

import kotlin.Unit;

public class DefaultFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_IMAGE_PATHS = "imagepaths";
    /**
     * Flag written back into this fragment's own arguments after imagePath has been appended, so a
     * later onAttach with the same arguments does not add the path a second time.
     */
    private static final String ARG_IMAGE_PATH_ADDED = "imagePathAdded";
    FragmentDefaultBinding binding = null;
    private String mParam1;
    private String mParam2;

    private ImageThumbNailAdapter imageThumbNailAdapter;
    private Button btnDone;
    private boolean isCamFrag = false;

    /**
     * Progress dialog shown by UpdateThumbNails while the thumbnails decode; onThumbnailsLoaded
     * dismisses it.
     */
    private ProgressDialog dialog;

    public DefaultFragment() {
        // Required empty public constructor
    }

    /**
     * Asks the user to open the app's settings page when camera permission has been refused; OK
     * opens the settings and Cancel just closes the dialog.
     */
    @SuppressLint("ValidFragment")
    public static class ConfirmationDialog extends DialogFragment {
        String packageName = "";
        // The fragment manager re-creates the dialog through this constructor; packageName comes
        // back from the arguments.
        public ConfirmationDialog() {
        }

        public ConfirmationDialog(String _packageName) {
            packageName = _packageName;
            Bundle args = new Bundle();
            args.putString("packageName", packageName);
            setArguments(args);
        }
        private void openAppSettings(DialogInterface dialog, int which)
        {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: scheme Uri selects this app's entry in the system app-details settings
            // screen.
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
            startActivityForResult(intent, 1005);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            getParentFragment();
            packageName = getArguments().getString("packageName");
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.image_permission_request)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> openAppSettings(dialog, which))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .create();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DefaultFragment.
     */
    public static DefaultFragment newInstance(String param1, String param2) {
        DefaultFragment fragment = new DefaultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Log.d("IMAPP", "onAttach Called");
        super.onAttach(context);
        // LoadImagePaths must run before SetNewImagePath because it replaces the activity's list
        // with the saved one, so appending first would lose the new path. The result is saved
        // right away so the appended path is kept in state.
        LoadImagePaths();
        SetNewImagePath();
        ((ScanActivity)getActivity()).SaveState(((ScanActivity)getActivity()).imagePathList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // While this fragment is started, Back builds the PDF instead of popping the screen; any
        // failure is only logged.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                try {
                    ((ScanActivity)getActivity()).CreatePDFItext();
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentDefaultBinding.inflate(inflater, container, false);
        Utility.isExternalWindow = true;
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        Utility.isExternalWindow = true;
        super.onResume();
    }

    // Registered while the fragment is created, as registerForActivityResult requires; the gallery click launches it.
    private final ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Navigates only when the picker returned OK with a content Uri; a cancel or an empty
            // result leaves the screen as it is.
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null && result.getData().getData() != null) {
                    Uri selectedImage = result.getData().getData();
                    DefaultFragmentDirections.DefaultToScan action = DefaultFragmentDirections.defaultToScan();
                    action.setImagePath(selectedImage.toString());
                    Navigation.findNavController(binding.getRoot()).navigate(action);
                }
            }
        }
    });

    private void DispatchIntentForGallery() {
        Utility.isExternalWindow = true;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        galleryLauncher.launch(intent);
    }

    private void ImageMaxCountAlert() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Scanning Limit Exceeded")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {

                            return;
                        }
                    });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void LoadImagePaths() {
        Object objList = ((ScanActivity) getActivity()).ReadState();
        // ReadState returns a plain Object, which is adopted only when it is a List; otherwise the
        // activity keeps its current list. The cast is unchecked, so the stored elements are taken
        // to be Strings.
        if (objList instanceof List<?>) {
            ((ScanActivity) getActivity()).imagePathList = (List<String>) objList;
        }
    }

    private void RegisterListeners() {
        binding.ivGallery.setOnClickListener(this::onGalleryClick);
        binding.ivCamera.setOnClickListener(this::onCameraClick);
        binding.btnDone.setOnClickListener(onDoneClickListener );
        binding.clearText.setOnClickListener(this::onClearClick);
    }

    private void SetNewImagePath() {
        // getImagePath returns "" when the bundle has no imagePath key, so the length test skips
        // that case; a non-empty path is appended, and then the flag blocks it on later calls.
        if (DefaultFragmentArgs.fromBundle(getArguments()).getImagePath().length() > 0
                && !getArguments().getBoolean(ARG_IMAGE_PATH_ADDED, false)) {
            ((ScanActivity)getActivity()).imagePathList.add(DefaultFragmentArgs.fromBundle(getArguments()).getImagePath());
            getArguments().putBoolean(ARG_IMAGE_PATH_ADDED, true);
            Log.d("IMAPP", DefaultFragmentArgs.fromBundle(getArguments()).getImagePath());
            Log.d("IMAPP",String.valueOf(((ScanActivity)getActivity()).imagePathList.size()));
        }
    }

    // Registered while the fragment is created, as registerForActivityResult requires; the camera click launches it.
    private final ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Bitmap bitmap = null;
                // getData() is used without a null check, so an OK result must come with an
                // Intent.
                String version = result.getData().getStringExtra("version");
                boolean legacyCaptureMod = utility.ReadPreferences("CAMERA_CAPTURE_MOD", getContext()).equals("1") ? true : false;
                // There are two capture paths. In legacy mode (preference CAMERA_CAPTURE_MOD is
                // "1") or when the camera reports version "x", the image is decoded from the file
                // named by the imagePath extra. Otherwise the bitmap is taken from the IMobiApp
                // singleton and cleared there, so it is not handed out again.
                if ((legacyCaptureMod == true) || (version != null && version.equals("x"))) {
                    String imagePath = result.getData().getStringExtra("imagePath");
                    if (imagePath != null && imagePath.length() > 0)
                        bitmap = BitmapFactory.decodeFile(imagePath);
                } else {
                    IMobiApp mApp = IMobiApp.GetInstance();
                    bitmap = mApp.getmCapturedImage();
                    mApp.setmCapturedImage(null);
                }
                // Whichever way it came, the bitmap is written to the temp directory using the
                // activity's image width, and that file's file: Uri string goes to the scan
                // destination.
                final String imagePath = FileUtil.saveImageToTempDirectory(getContext(), bitmap,((ScanActivity)getActivity()).getmImageWidth());
                Uri _imagePath = Uri.fromFile(new File(imagePath));
                DefaultFragmentDirections.DefaultToScan action = DefaultFragmentDirections.defaultToScan();
                action.setImagePath(_imagePath.toString());
                Navigation.findNavController(binding.getRoot()).navigate(action);
            }
            // Set for every result, OK or not.
            isCamFrag = true;
        }
    });

    private void StartCameraForImage() {

        // Without every camera permission, the method only asks for them and returns; the camera
        // is not launched in this call.
        if (!hasPermissionsGranted(ControlBuilder.CAMERA_PERMISSIONS) ) {
            requestCameraPermissions();
            return;
        }


        // The activity's web command handler is put in StaticObjects before the camera activity
        // starts.
        StaticObjects.INSTANCE.setWebCommandHandler(((ScanActivity)getActivity()).getWebCommandhandler());
        Intent intent = new Intent();
        // Above API 27 the activity's UseCameraX setting chooses between CameraXActivity and
        // CameraFinalActivity; on API 27 and below CameraXActivity is always used.
        if (Build.VERSION.SDK_INT > 27) {
            if (UseCameraX())
                intent.setClass(getContext(), CameraXActivity.class);
            else
                intent.setClass(getContext(), CameraFinalActivity.class);
        } else {
            intent.setClass(getContext(), CameraXActivity.class);
        }

        // The target width and height come from the activity and travel as extras.
        intent.putExtra("width", ((ScanActivity)getActivity()).getmImageWidth());
        intent.putExtra("height", ((ScanActivity)getActivity()).getmImageHeight());
        cameraLauncher.launch(intent);
    }

    // Shows the settings rationale dialog or asks for the camera permissions directly
    private void requestCameraPermissions() {
        // If the system says a rationale should be shown, the settings dialog appears; otherwise
        // the permissions are requested directly with request code 1, whose result goes to the
        // activity.
        if (requireActivity().shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            new ConfirmationDialog(requireActivity().getPackageName()).show(requireActivity().getFragmentManager(), "dialog");
        } else {
            requireActivity().requestPermissions(ControlBuilder.CAMERA_PERMISSIONS, 1);
        }
    }

    private boolean UseCameraX() {
        return  ((ScanActivity)getActivity()).UseCameraX();
    }

    private boolean UseLegacyCamera() {
        return ((ScanActivity)getActivity()).UseLegacyCamera();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.clearText.setText("Clear All");
        RegisterListeners();
        UpdateThumbNails();
    }

    private void UpdateThumbNails() {
        binding.tvDocumentName.setText(((ScanActivity)getActivity()).label);
        // With at least one path, a progress dialog shows while FileUtil decodes the bitmaps and
        // onThumbnailsLoaded fills the list. With none, the thumbnail strip and Clear All are
        // hidden and the label reads just "Done".
        if (((ScanActivity)getActivity()).imagePathList.size() > 0) {
            dialog = ProgressDialog.show(getContext(), "", "Loading...");
            FileUtil.getBitmapForDocScanner(getActivity(), ((ScanActivity)getActivity()).imagePathList, list -> {
                return onThumbnailsLoaded(list);
            });
        } else {
            binding.thumbsContainer.setVisibility(View.INVISIBLE);
            binding.scanadonetext.setText("Done");
            binding.clearText.setVisibility(View.INVISIBLE);
        }
    }

    private void onGalleryClick(View v) {
        // A page may be added only while the count is below the activity's maximum; for example,
        // with a maximum of 10 the tenth page is allowed but the eleventh attempt shows the limit
        // alert.
        if (((ScanActivity)getActivity()).imagePathList.size() < ((ScanActivity)getActivity()).getMaxImageCount())
            DispatchIntentForGallery();
        else
            ImageMaxCountAlert();
    }

    private void onCameraClick(View v) {
        // Same limit as the gallery.
        if (((ScanActivity)getActivity()).imagePathList.size() < ((ScanActivity)getActivity()).getMaxImageCount())
            StartCameraForImage();
        else {
            ImageMaxCountAlert();
        }
    }

    /**
     * Empties the shared list and saves the empty state before redrawing, which hides the
     * thumbnails through the empty branch of UpdateThumbNails.
     */
    private void onClearClick(View v) {
        ((ScanActivity)getActivity()).imagePathList.clear();
        ((ScanActivity)getActivity()).SaveState(((ScanActivity)getActivity()).imagePathList);
        UpdateThumbNails();
    }

    /**
     * Returns true only if every listed permission is granted; it stops at the first one that is
     * not, and an empty array gives true.
     */
    private boolean hasPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission( requireActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The three listeners are fields so the thumbnail adapter can receive them; the first two read
     * the row position from the clicked view's tag.
     */
    View.OnClickListener onThumbnailClickListener = this::openPreview;

    View.OnClickListener onRemoveClickListener = this::confirmDelete;

    View.OnClickListener onDoneClickListener = this::createPdf;


    /**
     * Callback from FileUtil.getBitmapForDocScanner with the decoded bitmaps; it returns Unit
     * because the callback is a Kotlin function. A new adapter is built each time, and the label
     * counts paths, so three paths give "3  Done".
     */
    private Unit onThumbnailsLoaded(List list) {
        binding.scanadonetext.setText(((ScanActivity)getActivity()).imagePathList.size() + "  Done");
        imageThumbNailAdapter = new ImageThumbNailAdapter(list, onThumbnailClickListener, onRemoveClickListener);
        binding.thumbNailsView.setAdapter(imageThumbNailAdapter);
        binding.thumbsContainer.setVisibility(View.VISIBLE);
        binding.clearText.setVisibility(View.VISIBLE);
        binding.clearText.setText("Clear All");
        // Closes the dialog opened in UpdateThumbNails, which must have run first or dialog is
        // null.
        dialog.dismiss();
        return Unit.INSTANCE;

    }

    private void openPreview(View v) {
        if (v.getTag() != null) {
            try {
                // The tag is the row position set by ImageThumbNailAdapter at bind time.
                int index = (int) v.getTag();
                // The preview gets the activity's file path together with the page index.
                String filePath =  ((ScanActivity)getActivity()).getFile().getAbsolutePath();
                DefaultFragmentDirections.DefaultToPreview action = DefaultFragmentDirections.defaultToPreview();
                action.setIndex(index);
                action.setFileName(filePath);
                NavController controller = Navigation.findNavController(binding.getRoot());
                controller.navigate(action);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void confirmDelete(View v) {
        if (v.getTag() != null) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Are you sure you want to delete ?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                // The index is read from the tag when Yes is pressed. The file is
                                // deleted, the path removed and the state saved, and then the same
                                // index is removed from the adapter so paths and thumbnails stay
                                // aligned.
                                int index = (int) v.getTag();
                                FileManager.DeleteFile(((ScanActivity)getActivity()).imagePathList.get(index));
                                ((ScanActivity)getActivity()).imagePathList.remove(index);
                                ((ScanActivity)getActivity()).SaveState(((ScanActivity)getActivity()).imagePathList);
                                imageThumbNailAdapter.removeItem(index);

                                // After the last page goes, the label reverts to "Done" and Clear
                                // All is hidden; otherwise the count is shown.
                                if (((ScanActivity)getActivity()).imagePathList.size() == 0) {
                                    binding.scanadonetext.setText("Done");
                                    binding.clearText.setVisibility(View.INVISIBLE);
                                } else
                                    binding.scanadonetext.setText(((ScanActivity)getActivity()).imagePathList.size() + "  Done");

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same action as Back, except that a failure prints its stack trace instead of going to
     * Logger.
     */
    private void createPdf(View v) {
        try {
            ((ScanActivity)getActivity()).CreatePDFItext();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
