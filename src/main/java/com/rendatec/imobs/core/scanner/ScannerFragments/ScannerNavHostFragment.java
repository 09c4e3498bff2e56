package com.rendatec.imobs.core.scanner.ScannerFragments;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.navigation.NavAction;
import androidx.navigation.NavArgument;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavOptions;
import androidx.navigation.NavType;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

/**
 * The scanner's navigation host (ScanActivity's nav_host_fragment_container). Its graph is built
 * here rather than in res/navigation, which this build's resource compiler does not take:
 * DefaultFragment (start, argument imagePath, default "") to ScanFragment (defaultToScan) and to
 * PreviewFragment (defaultToPreview); ScanFragment back to a new DefaultFragment in place of the
 * old one (scanToDefault).
 */
public class ScannerNavHostFragment extends NavHostFragment {
    static final int DEFAULT = 1;
    static final int SCAN = 2;
    static final int PREVIEW = 3;
    static final int DEFAULT_TO_SCAN = 4;
    static final int DEFAULT_TO_PREVIEW = 5;
    static final int SCAN_TO_DEFAULT = 6;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavController controller = getNavController();
        FragmentNavigator fragments = controller.getNavigatorProvider().getNavigator(FragmentNavigator.class);
        NavGraph graph = new NavGraph(controller.getNavigatorProvider().getNavigator(NavGraphNavigator.class));

        FragmentNavigator.Destination home = fragments.createDestination();
        home.setId(DEFAULT);
        home.setClassName(DefaultFragment.class.getName());
        home.addArgument(ScanFragment.ARG_IMAGE_PATH,
                new NavArgument.Builder().setType(NavType.StringType).setDefaultValue("").build());
        home.putAction(DEFAULT_TO_SCAN, new NavAction(SCAN));
        home.putAction(DEFAULT_TO_PREVIEW, new NavAction(PREVIEW));

        FragmentNavigator.Destination scan = fragments.createDestination();
        scan.setId(SCAN);
        scan.setClassName(ScanFragment.class.getName());
        scan.putAction(SCAN_TO_DEFAULT, new NavAction(DEFAULT, new NavOptions.Builder().setPopUpTo(DEFAULT, true).build()));

        FragmentNavigator.Destination preview = fragments.createDestination();
        preview.setId(PREVIEW);
        preview.setClassName(PreviewFragment.class.getName());

        graph.addDestinations(home, scan, preview);
        graph.setStartDestination(DEFAULT);
        controller.setGraph(graph, null);
    }
}
