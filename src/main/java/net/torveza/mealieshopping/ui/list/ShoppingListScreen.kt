package net.torveza.mealieshopping.ui.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import net.torveza.mealieshopping.R
import net.torveza.mealieshopping.di.AppContainer
import net.torveza.mealieshopping.domain.ShoppingItem

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShoppingListScreen(container: AppContainer, onLogout: () -> Unit) {
    // Keyed on the server, so logging in to another one gets a view model with its repository.
    val viewModel = viewModel(key = container.settingsStore.baseUrl) {
        ShoppingListViewModel(checkNotNull(container.repository()), container.selectedListStore)
    }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val context = LocalContext.current
    var pendingDelete by remember { mutableStateOf<ShoppingItem?>(null) }
    var confirmClear by remember { mutableStateOf(false) }

    LaunchedEffect(viewModel) { viewModel.refresh() }
    LaunchedEffect(viewModel) {
        viewModel.messages.collect { snackbar.showSnackbar(context.getString(it)) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ListSwitcher(state, viewModel::selectList) },
                actions = {
                    ActionIcon(Icons.Default.Refresh, R.string.action_refresh, viewModel::refresh)
                    ActionIcon(Icons.Default.Delete, R.string.clear_checked) { confirmClear = true }
                    ActionIcon(Icons.AutoMirrored.Filled.ExitToApp, R.string.action_logout, onLogout)
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            if (state.isRefreshing) LinearProgressIndicator(Modifier.fillMaxWidth())
            when {
                state.isLoading -> Centered { CircularProgressIndicator() }
                state.loadError -> Centered {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(stringResource(R.string.main_error))
                        Button(onClick = viewModel::refresh) { Text(stringResource(R.string.main_retry)) }
                    }
                }
                state.lists.isEmpty() -> Centered { Text(stringResource(R.string.main_no_lists)) }
                else -> {
                    AddItemRow(viewModel::add)
                    if (state.items.isEmpty()) {
                        Centered { Text(stringResource(R.string.main_empty)) }
                    } else {
                        LazyColumn(Modifier.fillMaxSize()) {
                            items(state.items, key = { it.id }) { item ->
                                ItemRow(item, { viewModel.toggle(item) }, { pendingDelete = item })
                            }
                        }
                    }
                }
            }
        }
    }

    pendingDelete?.let { item ->
        ConfirmDialog(R.string.delete_item_title, R.string.delete_item_message, R.string.action_delete,
            onConfirm = { viewModel.delete(item) }, onDismiss = { pendingDelete = null })
    }
    if (confirmClear) {
        ConfirmDialog(R.string.clear_checked_title, R.string.clear_checked_message, R.string.clear_checked_confirm,
            onConfirm = viewModel::clearChecked, onDismiss = { confirmClear = false })
    }
}

@Composable
private fun ListSwitcher(state: ListUiState, onSelect: (String) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(state.selectedList?.name ?: stringResource(R.string.app_name))
        ActionIcon(Icons.Default.ArrowDropDown, R.string.cd_switch_list) { expanded = true }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            state.lists.forEach { list ->
                DropdownMenuItem(text = { Text(list.name) }, onClick = {
                    expanded = false
                    onSelect(list.id)
                })
            }
        }
    }
}

@Composable
private fun AddItemRow(onAdd: (String) -> Unit) {
    var text by rememberSaveable { mutableStateOf("") }
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            placeholder = { Text(stringResource(R.string.main_add_placeholder)) },
            singleLine = true,
            modifier = Modifier.weight(1f),
        )
        ActionIcon(Icons.Default.Add, R.string.cd_add_item) {
            onAdd(text)
            text = ""
        }
    }
}

/** The whole row toggles the item; its delete button stands apart. */
@Composable
private fun ItemRow(item: ShoppingItem, onToggle: () -> Unit, onDelete: () -> Unit) {
    Row(
        Modifier.fillMaxWidth()
            .toggleable(value = item.checked, role = Role.Checkbox, onValueChange = { onToggle() })
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Checkbox(checked = item.checked, onCheckedChange = null)
        Text(
            item.text,
            modifier = Modifier.weight(1f),
            textDecoration = if (item.checked) TextDecoration.LineThrough else null,
        )
        ActionIcon(Icons.Default.Close, R.string.action_delete, onDelete)
    }
}

@Composable
private fun ConfirmDialog(title: Int, message: Int, confirm: Int, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(title)) },
        text = { Text(stringResource(message)) },
        confirmButton = {
            TextButton(onClick = {
                onConfirm()
                onDismiss()
            }) { Text(stringResource(confirm)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}

@Composable
private fun ActionIcon(icon: ImageVector, description: Int, onClick: () -> Unit) {
    IconButton(onClick = onClick) { Icon(icon, contentDescription = stringResource(description)) }
}

@Composable
private fun Centered(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { content() }
}
