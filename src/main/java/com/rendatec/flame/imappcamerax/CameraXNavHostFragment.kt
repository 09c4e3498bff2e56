package com.rendatec.flame.imappcamerax

import android.os.Bundle
import androidx.navigation.NavAction
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment

/**
 * The camera's navigation host (the fragment_container of the CameraX activity's layout). Its
 * graph is built here rather than in res/navigation, which this build's resource compiler does
 * not take: CameraFragment (start) to PhotoFragment (CAMERA_TO_PHOTO). Navigating up from the
 * photo goes back to the camera.
 */
class CameraXNavHostFragment : NavHostFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val provider = navController.navigatorProvider
        val fragments = provider.getNavigator(FragmentNavigator::class.java)
        val camera = fragments.createDestination().apply {
            id = CAMERA
            setClassName(CameraFragment::class.java.name)
            putAction(CAMERA_TO_PHOTO, NavAction(PHOTO))
        }
        val photo = fragments.createDestination().apply {
            id = PHOTO
            setClassName(PhotoFragment::class.java.name)
        }
        val graph = NavGraph(provider.getNavigator(NavGraphNavigator::class.java))
        graph.addDestinations(camera, photo)
        graph.setStartDestination(CAMERA)
        navController.setGraph(graph, null)
    }

    companion object {
        const val CAMERA = 1
        const val PHOTO = 2
        const val CAMERA_TO_PHOTO = 3
    }
}
