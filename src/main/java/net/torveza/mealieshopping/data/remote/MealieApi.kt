package net.torveza.mealieshopping.data.remote

import kotlinx.serialization.json.JsonObject
import net.torveza.mealieshopping.data.remote.dto.CreateShoppingListItemRequest
import net.torveza.mealieshopping.data.remote.dto.PaginatedResponse
import net.torveza.mealieshopping.data.remote.dto.ShoppingListDto
import net.torveza.mealieshopping.data.remote.dto.ShoppingListItemsResponseDto
import net.torveza.mealieshopping.data.remote.dto.ShoppingListSummaryDto
import net.torveza.mealieshopping.data.remote.dto.SuccessResponseDto
import net.torveza.mealieshopping.data.remote.dto.UpdateShoppingListItemRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The parts of the Mealie REST API that the app calls; paths are relative to the base URL. */
interface MealieApi {
    @GET("api/users/self")
    suspend fun getCurrentUser(): JsonObject

    @GET("api/households/shopping/lists")
    suspend fun getShoppingLists(): PaginatedResponse<ShoppingListSummaryDto>

    @GET("api/households/shopping/lists/{id}")
    suspend fun getShoppingList(@Path("id") id: String): ShoppingListDto

    @POST("api/households/shopping/items")
    suspend fun createItem(@Body request: CreateShoppingListItemRequest): ShoppingListItemsResponseDto

    @PUT("api/households/shopping/items/{id}")
    suspend fun updateItem(
        @Path("id") id: String,
        @Body request: UpdateShoppingListItemRequest,
    ): ShoppingListItemsResponseDto

    @DELETE("api/households/shopping/items/{id}")
    suspend fun deleteItem(@Path("id") id: String): SuccessResponseDto

    @DELETE("api/households/shopping/items")
    suspend fun deleteItems(@Query("ids") ids: List<String>): SuccessResponseDto
}
