/*
 * Uses @Binds with @IntoMap, so no factory code is written here. Dagger builds each ViewModel
 * through its own @Inject constructor and collects all twelve under their class keys. Adding a
 * ViewModel means adding one more abstract binding of this shape. A ViewModel without a binding
 * cannot come from the map.
 */
package com.kk.trackerkt.di.module

import androidx.lifecycle.ViewModel
import com.kk.trackerkt.viewmodel.DeviceAreaViewModel
import com.kk.trackerkt.viewmodel.DeviceControlViewModel
import com.kk.trackerkt.viewmodel.DeviceManagerViewModel
import com.kk.trackerkt.viewmodel.DeviceProfileViewModel
import com.kk.trackerkt.viewmodel.DeviceWifiViewModel
import com.kk.trackerkt.viewmodel.EventViewModel
import com.kk.trackerkt.viewmodel.LocalStorageViewModel
import com.kk.trackerkt.viewmodel.MessageViewModel
import com.kk.trackerkt.viewmodel.OrderViewModel
import com.kk.trackerkt.viewmodel.PolicyViewModel
import com.kk.trackerkt.viewmodel.UserManagerViewModel
import com.kk.trackerkt.viewmodel.UserProfileViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/**
 * ViewModel模块
 * 每个 ViewModel 以其类为键放入 ViewModelFactory 的映射
 */
@Module
abstract class ViewModelModule {
    /**
     * The key and the parameter type must name the same class, or a lookup by that class returns
     * an instance of another class. Two bindings with one key make Dagger fail at compile time.
     */
    @Binds
    @IntoMap
    @ViewModelKey(DeviceAreaViewModel::class)
    abstract fun bindDeviceAreaViewModel(viewModel: DeviceAreaViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(DeviceControlViewModel::class)
    abstract fun bindDeviceControlViewModel(viewModel: DeviceControlViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(DeviceManagerViewModel::class)
    abstract fun bindDeviceManagerViewModel(viewModel: DeviceManagerViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(DeviceProfileViewModel::class)
    abstract fun bindDeviceProfileViewModel(viewModel: DeviceProfileViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(DeviceWifiViewModel::class)
    abstract fun bindDeviceWifiViewModel(viewModel: DeviceWifiViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(EventViewModel::class)
    abstract fun bindEventViewModel(viewModel: EventViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LocalStorageViewModel::class)
    abstract fun bindLocalStorageViewModel(viewModel: LocalStorageViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MessageViewModel::class)
    abstract fun bindMessageViewModel(viewModel: MessageViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(OrderViewModel::class)
    abstract fun bindOrderViewModel(viewModel: OrderViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PolicyViewModel::class)
    abstract fun bindPolicyViewModel(viewModel: PolicyViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(UserManagerViewModel::class)
    abstract fun bindUserManagerViewModel(viewModel: UserManagerViewModel): ViewModel

    /**
     * Each binding above repeats this pattern, and the order of the bindings has no effect on the
     * map.
     */
    @Binds
    @IntoMap
    @ViewModelKey(UserProfileViewModel::class)
    abstract fun bindUserProfileViewModel(viewModel: UserProfileViewModel): ViewModel
}
