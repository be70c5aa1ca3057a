/*
 * Returns a callback that, when invoked, removes the given contact from the view model's
 * whitelist.
 */
package kr.belreria.ansim.ui.screen

import kr.belreria.ansim.data.entity.Contact
import kr.belreria.ansim.viewmodel.GuardianViewModel

fun RemoveFromWhitelistAction(
    viewModel: GuardianViewModel,
    contact: Contact,
): () -> Unit = { viewModel.removeFromWhitelist(contact) }
