/*
 * Wires the fan-group tasks screen: bindFragment gives a FansGroupTasksFragment a new presenter
 * and a ViewManagerImpl. The presenter is a PresenterImpl built from five use cases, and each use
 * case takes its services from the factory properties of this object. Because those factories are
 * vars read when create() runs, replacing one before bindFragment changes which service the next
 * presenter gets. The view-side callbacks forward charge, payment and group-chat entry to
 * fansGroupInterface on the InjectHelper in com.bralefen.fansgroup. That interface has to be set
 * there for these actions to take effect.
 */
package com.bralefen.fansgroup.tasks

import android.content.Context
import com.bralefen.bean.AuthorGroupBean
import com.bralefen.fansgroup.bean.ClubMemberTaskBean
import com.bralefen.fansgroup.bean.JoinClubBean
import com.bralefen.fansgroup.beanv2.FansGroupPriceBean
import com.bralefen.fansgroup.charge.ChargeInterface
import com.bralefen.fansgroup.charge.GetChargeParams
import com.bralefen.fansgroup.charge.GetChargeServiceImpl
import com.bralefen.fansgroup.charge.JoinClubParams
import com.bralefen.fansgroup.charge.JoinClubServiceImpl
import com.bralefen.fansgroup.charge.JoinClubUseCase
import com.bralefen.fansgroup.tasks.usecase.AuthorGroupParams
import com.bralefen.fansgroup.tasks.usecase.AuthorGroupServiceImpl
import com.bralefen.fansgroup.tasks.usecase.ClubIsSignParams
import com.bralefen.fansgroup.tasks.usecase.ClubIsSignServiceImpl
import com.bralefen.fansgroup.tasks.usecase.ClubSignParams
import com.bralefen.fansgroup.tasks.usecase.ClubSignResult
import com.bralefen.fansgroup.tasks.usecase.ClubSignServiceImpl
import com.bralefen.fansgroup.tasks.usecase.ClubSignUseCase
import com.bralefen.fansgroup.tasks.usecase.GetTaskParams
import com.bralefen.fansgroup.tasks.usecase.GetTaskUseCase
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardParams
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardResult
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardServiceImpl
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardUseCase
import com.bralefen.fansgroup.tasks.usecase.TaskServiceImpl
import com.bralefen.imchat.group.ApplyGroupChatParams
import com.bralefen.imchat.group.ApplyGroupChatResult
import com.bralefen.imchat.group.ApplyGroupChatServiceImpl
import com.bralefen.imchat.group.ApplyGroupChatUseCase
import com.bralefen.kotlin.GetService
import com.bralefen.mvp.Factory
import com.bralefen.mvp.GetServiceFactory

/**
 * 依赖注入
 */
object InjectHelper {
    //presenter
    var presenterFactory: Factory<Contract.Presenter> = object : Factory<Contract.Presenter> {
        // Builds a fresh presenter graph on every call, so no service or use case is shared
        // between two presenters.
        override fun create(): Contract.Presenter {
            // GetTaskUseCase merges four sources: tasks, sign-in state, group info and charge
            // price levels. Reading factories declared further down is fine here, because create()
            // only runs after the object has finished initializing.
            return PresenterImpl(GetTaskUseCase(taskServiceFactory.getService(), clubIsSignFactory.getService(),
                    authorGroupFactory.getService(), chargePriceFactory.getService()
                )
                , JoinClubUseCase(InjectHelper.joinClubFactory.getService())//charge
                , ClubSignUseCase(InjectHelper.clubSignFactory.getService())//签到
                , PickTaskRewardUseCase(InjectHelper.pickTaskRewardFactory.getService())//领取奖励
                ,ApplyGroupChatUseCase(InjectHelper.applyGroupChatFactory.getService())
            )
        }
    }
    //service
    // 1.获取任务
    var taskServiceFactory: GetServiceFactory<GetTaskParams, ClubMemberTaskBean> = object : GetServiceFactory<GetTaskParams, ClubMemberTaskBean> {
        // Like the other service factories in this object, it returns a new implementation
        // instance on each call and caches nothing.
        override fun getService(): GetService<GetTaskParams, ClubMemberTaskBean> {
            return TaskServiceImpl()
        }
    }
    //签到状态
    var clubIsSignFactory: GetServiceFactory<ClubIsSignParams, Boolean> = object : GetServiceFactory<ClubIsSignParams, Boolean> {
        override fun getService(): GetService<ClubIsSignParams, Boolean> {
            return ClubIsSignServiceImpl()
        }
    }
    //群信息
    var authorGroupFactory: GetServiceFactory<AuthorGroupParams, AuthorGroupBean> = object :
        GetServiceFactory<AuthorGroupParams, AuthorGroupBean> {
        override fun getService(): GetService<AuthorGroupParams, AuthorGroupBean> {
            return AuthorGroupServiceImpl()
        }
    }
    //付费等级信息
    var chargePriceFactory: GetServiceFactory<GetChargeParams, List<FansGroupPriceBean>> = object : GetServiceFactory<GetChargeParams, List<FansGroupPriceBean>> {
        override fun getService(): GetService<GetChargeParams, List<FansGroupPriceBean>> {
            return GetChargeServiceImpl()
        }
    }
    //2.加入粉丝团
    var joinClubFactory: GetServiceFactory<JoinClubParams, JoinClubBean> = object : GetServiceFactory<JoinClubParams, JoinClubBean> {
        override fun getService(): GetService<JoinClubParams, JoinClubBean> {
            return JoinClubServiceImpl()
        }
    }

    //3.团员签到
    var clubSignFactory: GetServiceFactory<ClubSignParams, ClubSignResult> = object : GetServiceFactory<ClubSignParams, ClubSignResult> {
        override fun getService(): GetService<ClubSignParams, ClubSignResult> {
            return ClubSignServiceImpl()
        }
    }
    //4.领取任务奖励
    var pickTaskRewardFactory: GetServiceFactory<PickTaskRewardParams, PickTaskRewardResult> =
        object : GetServiceFactory<PickTaskRewardParams, PickTaskRewardResult> {
            override fun getService(): GetService<PickTaskRewardParams, PickTaskRewardResult> {
                return PickTaskRewardServiceImpl()
            }
        }
    //5加入群聊
    var applyGroupChatFactory: GetServiceFactory<ApplyGroupChatParams, ApplyGroupChatResult> =
        object : GetServiceFactory<ApplyGroupChatParams, ApplyGroupChatResult> {
            override fun getService(): GetService<ApplyGroupChatParams, ApplyGroupChatResult> {
                return ApplyGroupChatServiceImpl()
            }
        }

    //views
    private var chargeInterface: ChargeInterface = object : ChargeInterface {
        // These calls go to the InjectHelper in com.bralefen.fansgroup, a separate object with the
        // same name. While its fansGroupInterface is null, the call does nothing.
        override fun charge(context: Context) {
            com.bralefen.fansgroup.InjectHelper.fansGroupInterface?.charge(context)
        }

        override fun requestPayment(context: Context) {
            com.bralefen.fansgroup.InjectHelper.fansGroupInterface?.requestPayment(context)
        }

    }
    /**
     * Passes the group id through unchanged, with the same null handling as the charge callbacks
     * above.
     */
    private val groupChatInterface = object : GroupChatInterface {
        override fun onEnterGroupChat(context: Context, groupId: Long) {
            com.bralefen.fansgroup.InjectHelper.fansGroupInterface?.onEnterGroupChat(context, groupId)
        }

    }

    /**
     * Each call replaces whatever presenter and view manager the fragment held before with newly
     * built ones.
     */
    fun bindFragment(fragment: FansGroupTasksFragment) {
        fragment.presenter = presenterFactory.create()
        // Both callback objects are single instances held by this object, so every bound fragment
        // shares them.
        fragment.viewManager = ViewManagerImpl(chargeInterface, groupChatInterface)
    }


}
