/*
 * Lists the IBA states of an adapter; filter contexts default to the unset one.
 */
package com.elvelin.inventory.navidad.core.adapters

enum class AdapterIbaStatus {
    IBA_NOT_SET,
}
