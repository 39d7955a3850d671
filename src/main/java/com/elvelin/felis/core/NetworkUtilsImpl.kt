/*
 * Bundles the five injected networking collaborators (service discovery, common query parameters,
 * connectivity observation, the external networking service and an OkHttp client) behind
 * NetworkUtils, so callers can take one dependency instead of five.
 */
package com.elvelin.felis.core

import com.elvelin.felis.core.networking.CommonQueryParamsProvider
import com.elvelin.felis.core.networking.ExternalNetworkingService
import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver
import com.elvelin.felis.core.networking.servicediscovery.ServiceDiscovery

import javax.inject.Inject

import okhttp3.OkHttpClient

class NetworkUtilsImpl @Inject constructor(
    override val serviceDiscovery: ServiceDiscovery,
    override val commonQueryParamsProvider: CommonQueryParamsProvider,
    override val connectivityObserver: ConnectivityObserver,
    override val externalNetworkingService: ExternalNetworkingService,
    override val okHttpClient: OkHttpClient
) : NetworkUtils
