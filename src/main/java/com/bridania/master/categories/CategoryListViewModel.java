package com.bridania.master.categories;

import androidx.lifecycle.ViewModel;

import com.bridania.master.database.Database;
import com.bridania.master.model.Categories;
import com.bridania.master.model.ModelQueries;

import java.util.List;

import io.reactivex.Single;

public class CategoryListViewModel extends ViewModel {

    /**
     * The categories a user can pick as a track: those under a parent and those with none given.
     */
    public Single<List<Categories>> getCategoryList(Database database) {
        // The query runs when subscribed, on the subscriber's scheduler. Each subscription runs it
        // again.
        return Single.fromCallable(() -> ModelQueries.getAllCategoriesWithParents(database));
    }
}
