/*
 * Builds the shopping-list screen's state by combining the observed lists, the selected list id,
 * that list's items and a loading status into one StateFlow. Failed actions are reported
 * separately as string-resource ids on a message stream. refresh picks the selection from the
 * current or stored id via resolveActiveListId. add and clearChecked do nothing until refresh or
 * selectList sets a list. Edits go to the repository and reach the screen only through its
 * observed flows.
 */
package net.torveza.mealieshopping.ui.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.torveza.mealieshopping.R
import net.torveza.mealieshopping.data.ShoppingRepository
import net.torveza.mealieshopping.data.settings.SelectedListStore
import net.torveza.mealieshopping.domain.ShoppingItem
import net.torveza.mealieshopping.domain.resolveActiveListId

class ShoppingListViewModel(
    private val repo: ShoppingRepository,
    private val selectedListStore: SelectedListStore,
) : ViewModel() {

    /**
     * Null while nothing is chosen or no lists exist; itemsFlow then yields an empty list.
     */
    private val selectedListId = MutableStateFlow<String?>(null)
    /**
     * isLoading defaults to true, so the combined state shows loading until refresh updates it.
     */
    private val status = MutableStateFlow(Status())

    /**
     * tryEmit never suspends: with no collector the message is lost, and with more than 4 pending
     * it is dropped.
     */
    private val _messages = MutableSharedFlow<Int>(extraBufferCapacity = 4)
    val messages: SharedFlow<Int> = _messages.asSharedFlow()

    /**
     * flatMapLatest cancels the old list's item observation on each selection change, so stale
     * items never show.
     */
    private val itemsFlow = selectedListId.flatMapLatest { id ->
        if (id == null) flowOf(emptyList()) else repo.observeItems(id)
    }

    /**
     * WhileSubscribed(5_000) keeps the upstream flows alive for 5 s after the last collector
     * leaves.
     */
    val uiState: StateFlow<ListUiState> = combine(
        repo.observeLists(), selectedListId, itemsFlow, status,
    ) { lists, selected, items, s ->
        ListUiState(lists, selected, items, s.isLoading, s.isRefreshing, s.loadError)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ListUiState())

    fun refresh() {
        viewModelScope.launch {
            // First-ever load shows the blocking spinner; once lists exist any
            // refresh is non-blocking so the (possibly cached) list stays visible.
            val hasCache = repo.observeLists().first().isNotEmpty()
            // With 2 cached lists this gives isLoading false and isRefreshing true; with none it
            // gives the blocking spinner.
            status.update { it.copy(isLoading = !hasCache, isRefreshing = hasCache, loadError = false) }

            val listsResult = repo.refreshLists()
            // Re-read after the refresh, so a failed refresh still falls back to cached lists.
            val lists = repo.observeLists().first()
            // Keep the current selection (at first, the stored one) if it survived the refresh,
            // otherwise fall back to the first list. With no lists, the target is null.
            val target = resolveActiveListId(selectedListId.value ?: selectedListStore.read(), lists)
            // Set before refreshing items so itemsFlow already observes the target list.
            selectedListId.value = target

            // With no target, no item refresh runs and itemsFailed stays false.
            val itemsFailed = target != null && repo.refreshList(target).isFailure

            // With lists still on screen, a failed refresh is reported as a message.
            if ((listsResult.isFailure || itemsFailed) && lists.isNotEmpty()) {
                _messages.tryEmit(R.string.main_refresh_failed)
            }

            status.update {
                it.copy(
                    isLoading = false,
                    isRefreshing = false,
                    // Error screen only if no lists could be shown at all.
                    loadError = lists.isEmpty() && listsResult.isFailure,
                )
            }
        }
    }

    fun selectList(id: String) {
        // Reselecting the current list skips the store write and refresh.
        if (id == selectedListId.value) return
        selectedListId.value = id
        viewModelScope.launch {
            // Persisted so a later refresh can restore it while selectedListId is still null.
            selectedListStore.write(id)
            status.update { it.copy(isRefreshing = true) }
            if (repo.refreshList(id).isFailure) emit(R.string.main_refresh_failed)
            status.update { it.copy(isRefreshing = false) }
        }
    }

    fun toggle(item: ShoppingItem) {
        viewModelScope.launch {
            // Sends the inverse of the passed item's checked flag; the new state appears through
            // observeItems.
            if (repo.setChecked(item.id, !item.checked).isFailure) emit(R.string.main_update_failed)
        }
    }

    fun add(text: String) {
        // The id is read before launching, so the item goes to the list selected at call time.
        val listId = selectedListId.value ?: return
        viewModelScope.launch {
            if (repo.addItem(listId, text).isFailure) emit(R.string.main_add_failed)
        }
    }

    fun delete(item: ShoppingItem) {
        viewModelScope.launch {
            if (repo.deleteItem(item.id).isFailure) emit(R.string.main_delete_failed)
        }
    }

    fun clearChecked() {
        val listId = selectedListId.value ?: return
        viewModelScope.launch {
            if (repo.clearChecked(listId).isFailure) emit(R.string.main_clear_failed)
        }
    }

    private fun emit(messageRes: Int) {
        _messages.tryEmit(messageRes)
    }

    private data class Status(
        val isLoading: Boolean = true,
        val isRefreshing: Boolean = false,
        val loadError: Boolean = false,
    )
}
