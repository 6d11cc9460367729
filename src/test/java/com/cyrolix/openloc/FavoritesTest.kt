/*
 * Drives MainActivity's favorites screen with Compose UI tests and checks each step twice, on
 * screen and in AppPreferences.favorites. It covers validation on add, list order, search
 * filtering, applying a favorite as the mock location, delete after confirmation, and drag
 * reordering that survives recreation. openFavorites is the entry point for the screen tests: it
 * grants location, launches with the given stored settings and opens favorites from the location
 * tab. The last test drives FavoriteDragDropState directly against a bare LazyColumn, feeding it
 * pixel deltas to check when it reports a move and how it keeps the drag offset.
 */
package com.cyrolix.openloc

import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.*
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import com.cyrolix.openloc.data.model.FavoriteItem
import com.cyrolix.openloc.data.preference.AppPreferences
import com.cyrolix.openloc.ui.screens.favorites.FavoriteDragDropState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class FavoritesTest : AppTest() {
    /**
     * Three favorites stored in the order Flat, Office, Gym; the tests depend on that order, since
     * delete button index 2 is Gym and drag handle index 0 is Flat.
     */
    private val stored = """[{"id":"a","name":"Flat","address":"Dongcheng","lat":39.9,"lng":116.4},
        {"id":"b","name":"Office","address":"Pudong","lat":31.2335,"lng":121.5055},
        {"id":"c","name":"Gym","address":"Haizhu","lat":23.1061,"lng":113.3245}]"""

    private fun openFavorites(vararg settings: Pair<String, Any>): ActivityScenario<MainActivity> {
        grantLocation()
        return launch(false, *settings).also {
            click(str(R.string.nav_location))
            clickDesc(str(R.string.favorites_title))
        }
    }

    private fun names() = AppPreferences.favorites.map { it.name }

    /**
     * Editable nodes inside a dialog, taken by position; the add dialog lists name, latitude and
     * longitude in that order, and add relies on that order.
     */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[index]

    private fun add(name: String, lat: String, lng: String, message: Int) {
        // Each field is cleared first because the dialog may prefill it, as it fills latitude with
        // the mock's 39.900000.
        listOf(name, lat, lng).forEachIndexed { index, text -> field(index).apply { performTextClearance(); performTextInput(text) } }
        click(str(R.string.action_confirm))
        // Waiting for the given toast is the assertion that tells success apart from each kind of
        // refusal.
        waitForToast(str(message))
    }

    @Test
    fun addRefusesBadInputThenListsSearchesInOrder() {
        openFavorites("service_enabled" to true, "mock_lat" to 39.9, "mock_lng" to 116.4)
        compose.onNodeWithText(str(R.string.favorite_empty_list)).assertIsDisplayed()
        clickDesc(str(R.string.favorite_add_title))
        field(1).assertTextContains("39.900000")
        waitFor("39.90000, 116.40000")
        click(str(R.string.action_confirm))
        waitForToast(str(R.string.favorite_invalid_name))
        // Latitude 95 lies outside -90..90, so this add is refused and nothing is stored, as the
        // three-name check below confirms.
        add("Flat", "95", "116.4", R.string.favorite_invalid_coords)
        add("Flat", "39.9", "116.4", R.string.favorite_added_success)
        clickDesc(str(R.string.favorite_add_title))
        add("Office", "31.2335", "121.5055", R.string.favorite_added_success)
        clickDesc(str(R.string.favorite_add_title))
        add("Gym", "23.1061", "113.3245", R.string.favorite_added_success)
        assertEquals(listOf("Flat", "Office", "Gym"), names())
        assertEquals("39.90000, 116.40000", AppPreferences.favorites[0].address)
        // The stored order must also be the top-to-bottom order on screen: tops taken in stored
        // order must already be ascending.
        val tops = names().map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)
        // "off" finds Office regardless of case, and while a query is active no drag handles
        // exist, so reordering is unavailable during search.
        type("off")
        compose.onNodeWithText("Office").assertIsDisplayed()
        compose.onNodeWithText("Gym").assertDoesNotExist()
        compose.onAllNodesWithContentDescription(str(R.string.favorite_drag_handle)).assertCountEquals(0)
        type("zzz")
        compose.onNodeWithText(str(R.string.favorite_search_empty)).assertIsDisplayed()
    }

    @Test
    fun pickSetsTheLocationAndDeleteAsksFirst() {
        openFavorites("favorites" to stored)
        // Picking a row applies it at once: a toast appears, the favorites screen closes, the name
        // shows on the location screen and the mock coordinates are stored exactly.
        click("Office")
        waitForToast(str(R.string.favorite_applied_success))
        compose.onNodeWithText(str(R.string.favorite_search_hint)).assertDoesNotExist()
        compose.onNodeWithText("Office").assertIsDisplayed()
        assertEquals(31.2335 to 121.5055, AppPreferences.mockLatitude to AppPreferences.mockLongitude)
        clickDesc(str(R.string.favorites_title))
        // Index 2 is Gym, the third stored entry; cancelling the confirmation must leave all three
        // entries.
        compose.onAllNodesWithContentDescription(str(R.string.favorite_delete))[2].performClick()
        compose.onNodeWithText(str(R.string.favorite_delete_confirm_msg, "Gym")).assertIsDisplayed()
        click(str(R.string.action_cancel))
        assertEquals(3, names().size)
        compose.onAllNodesWithContentDescription(str(R.string.favorite_delete))[2].performClick()
        click(str(R.string.action_confirm))
        waitForToast(str(R.string.favorite_deleted_success))
        assertEquals(listOf("Flat", "Office"), names())
    }

    @Test
    fun dragReordersAndTheOrderSurvivesARestart() {
        val scenario = openFavorites("favorites" to stored)
        // Drags Flat's handle down 12 × 40 = 480 px. Only the new first place is asserted, so the
        // test holds wherever Flat lands after passing Office.
        compose.onAllNodesWithContentDescription(str(R.string.favorite_drag_handle), useUnmergedTree = true)[0].performTouchInput {
            down(center)
            repeat(12) { moveBy(Offset(0f, 40f)) }
            up()
        }
        compose.waitForIdle()
        val order = names()
        assertEquals(setOf("Flat", "Office", "Gym"), order.toSet())
        assertEquals("Office", order[0])
        scenario.recreate()
        assertEquals(order, names())
    }

    @Test
    fun dragStateMovesOnlyOverAnotherVisibleItemAndKeepsTheFingerAnchored() {
        val scenario = launch()
        // Thirty 100 dp rows make the list longer than the screen, so scrollToItem(20) can push
        // item 0 out of view.
        val items = List(30) { FavoriteItem("$it", "Place $it", "", 0.0, 0.0) }
        val listState = LazyListState()
        val moves = mutableListOf<Pair<Int, Int>>()
        val state = FavoriteDragDropState(listState, { items }) { from, to -> moves += from to to }
        scenario.onActivity {
            (it.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView).setContent {
                LazyColumn(state = listState) { items(items, key = { item -> item.id }) { Box(Modifier.height(100.dp)) } }
            }
        }
        settle()
        val height = listState.layoutInfo.visibleItemsInfo[0].size
        // A delta that arrives before onDragStart is ignored.
        state.onDrag(40f)
        assertEquals(0f, state.dragDeltaY)
        state.onDragStart("0")
        state.onDrag(10f)
        assertEquals(emptyList<Pair<Int, Int>>(), moves)
        // The drag now totals 10 + height px and crosses into row 1, which gives the move 0 to 1.
        // The offset then drops by one row height to 10, which keeps the row under the finger in
        // its new slot.
        state.onDrag(height.toFloat())
        assertEquals(listOf(0 to 1), moves)
        assertEquals(10f, state.dragDeltaY)
        state.onDragEnd()
        runBlocking { listState.scrollToItem(20) }
        state.onDragStart("0")
        // Item 0 is scrolled out of view, so dragging three rows reports no move, and the delta
        // simply accumulates to 3 × height.
        state.onDrag(3f * height)
        assertEquals(listOf(0 to 1), moves)
        assertEquals(3f * height, state.dragDeltaY)
    }
}
