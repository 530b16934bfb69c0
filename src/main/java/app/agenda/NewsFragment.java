/*
 * Shows a paged news feed grouped by source, loaded over Retrofit with the fragment itself as the
 * callback. onCreateView builds fresh lists and wires up scrolling, swipe-to-refresh and retry,
 * and onResume starts the first fetch. fetchNews asks for PAGE_SIZE items at the current offset;
 * onResponse converts each item, files it under its source, rebuilds the flat list of headers and
 * items and hands it to the adapter. The loading, offset and hasMore fields are shared by every
 * one of these paths, and refresh resets them and cancels the call in flight. The error layout
 * appears only when the first page fails.
 */
package app.agenda;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evlerex.cal.R;
import api.ApiClient;
import api.NewsService;
import app.adapter.NewsAdapter;
import com.evlerex.cal.helpers.AppUtils;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;
import com.evlerex.cal.models.ApiNewsResponse;
import com.evlerex.cal.models.NewsItem;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment extends Fragment implements Callback {

    private static final String TAG = "NewsFragment";
    /**
     * A page with fewer items than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 50;

    public RecyclerView newsRecycler;
    public NewsAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;
    public TextView emptyText;
    public View errorLayout;
    public View retryButton;

    /**
     * Flat list mixing String source headers and NewsItem rows, rebuilt from newsBySource; the
     * adapter is built on this same list object.
     */
    public List<Object> newsList;
    /**
     * Insertion order keeps each source's header where it first appeared, even as later pages add
     * to it.
     */
    public Map<String, List<NewsItem>> newsBySource;
    /**
     * Source to homepage link; for a repeated source, the last non-empty homepage wins.
     */
    public Map<String, String> homepages;

    /**
     * Number of items already loaded, sent as the request offset; 0 also marks "first page" for
     * the progress bar and the error handling.
     */
    public int offset = 0;
    /**
     * Set while a request is in flight, so scrolling cannot start overlapping requests.
     */
    public boolean loading = false;
    public boolean hasMore = true;
    public boolean started = false;
    /**
     * Latest call, kept so refresh can cancel it.
     */
    public Call pending;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        AppUtils.applyLocale(requireContext());
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        newsList = new ArrayList<>();
        newsBySource = new LinkedHashMap<>();
        homepages = new HashMap<>();
        // A recreated view starts with empty lists, so paging starts over and onResume fetches
        // the first page again.
        offset = 0;
        hasMore = true;
        started = false;

        newsRecycler = view.findViewById(R.id.news_recycler_view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyText = view.findViewById(R.id.empty_text);
        errorLayout = view.findViewById(R.id.errorLayout);
        retryButton = view.findViewById(R.id.tryAgain);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        newsRecycler.setLayoutManager(layoutManager);

        adapter = new NewsAdapter(requireContext(), newsList);
        newsRecycler.setAdapter(adapter);

        newsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy <= 0 skips upward and non-vertical scrolls, so only scrolling toward the end
                // can trigger a load.
                if (isLoading() || !hasMoreItems() || dy <= 0) return;

                // Example: with 100 items, 8 visible and the first at position 83, 8 + 83 = 91 >=
                // 90, so the next page is requested.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Load the next page once the user is within 10 items of the end
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount - 10) {
                    loadNextPageIfAvailable();
                }
            }
        });

        swipeRefresh.setColorSchemeResources(
                R.color.primary_red,
                R.color.green,
                R.color.orange
        );
        // A swipe drops everything loaded and starts again from offset 0.
        swipeRefresh.setOnRefreshListener(this::refresh);

        if (retryButton != null) {
            retryButton.setOnClickListener(v -> {
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.GONE);
                }
                refresh();
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes of the same view keep the list already shown instead of fetching again.
        if (!started) {
            started = true;
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            fetchNews();
        }
    }

    private boolean isLoading() {
        return loading;
    }

    private boolean hasMoreItems() {
        return hasMore;
    }

    public final void loadNextPageIfAvailable() {
        if (!hasMore || loading) return;
        fetchNews();
    }

    public final void refresh() {
        // A page still in flight belongs to the old list: it is cancelled and its answer dropped.
        if (pending != null) pending.cancel();
        // The cancelled call never clears loading, because its callbacks return early, so it is
        // cleared here or the fetchNews below would do nothing.
        loading = false;
        offset = 0;
        hasMore = true;
        newsBySource.clear();
        homepages.clear();
        // The adapter holds this same list, so it is notified at once and never draws rows that
        // are gone.
        newsList.clear();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        fetchNews();
    }

    public final void fetchNews() {
        // Does nothing while a request is in flight or once the fragment is detached.
        if (loading || !isAdded() || getContext() == null) return;

        loading = true;
        String language = getLanguage();

        Log.d(TAG, "fetchNews: language=" + language + ", offset=" + offset + ", limit=" + PAGE_SIZE);

        // The first page uses the full-screen progress bar; later pages use the adapter's own
        // loading indicator.
        if (offset == 0 && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (adapter != null) {
            adapter.setLoading(true);
        }

        NewsService service = ApiClient.getInstance().create(NewsService.class);
        // The call is stored in pending before it is enqueued so refresh can cancel it; its result
        // comes back to onResponse or onFailure below.
        pending = service.getNews(
                language,
                null,
                null,
                PAGE_SIZE,
                offset
        );
        pending.enqueue(this);
    }

    public final String getLanguage() {
        String lang = AppUtils.getLanguage(requireContext());
        // "et" is sent as "am"; every other language code passes through unchanged.
        return "et".equals(lang) ? "am" : lang;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Answers that arrive after detaching, or for calls cancelled by refresh, are dropped
        // without touching any state.
        if (!isAdded() || getContext() == null || call.isCanceled()) return;

        loading = false;
        hideLoading();

        // On a later page the failure is only logged: the loaded list stays, and hasMore remains
        // true, so the next scroll asks again.
        if (!response.isSuccessful() || response.body() == null) {
            Log.e(TAG, "unsuccessful response: code=" + response.code());
            if (offset == 0) {
                showErrorState();
            }
            return;
        }

        ApiNewsResponse newsResponse = (ApiNewsResponse) response.body();

        if (newsResponse.success && newsResponse.data != null) {
            Log.d(TAG, "onResponse: received " + newsResponse.count + " news items");

            int itemsReceived = newsResponse.data.size();
            // Example: 50 items back means more may follow; 37 stops paging. Null entries count
            // toward the size even though they are skipped below.
            hasMore = itemsReceived >= PAGE_SIZE;

            for (ApiNewsResponse.NewsItemData item : newsResponse.data) {
                if (item == null) continue;

                NewsItem newsItem = new NewsItem();
                newsItem.setTitle(item.title);
                newsItem.setDescription(item.description);
                newsItem.setLink(item.link);
                newsItem.setImageUrl(item.imageUrl);
                newsItem.setSource(item.source);
                newsItem.setCategory(item.category);

                try {
                    // The parsed local time is read in the device's default zone; a null or
                    // malformed value is logged, and the item is kept without a date.
                    LocalDateTime localDateTime = LocalDateTime.parse(
                            item.pubDate,
                            DateTimeFormatter.ISO_DATE_TIME
                    );
                    Date date = Date.from(localDateTime
                            .atZone(ZoneId.systemDefault())
                            .toInstant());
                    newsItem.setPubDate(date);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to parse date: " + item.pubDate, e);
                }

                // Items are grouped under their source, so a source that returns on a later page
                // extends its existing group instead of starting a new one.
                if (!newsBySource.containsKey(item.source)) {
                    newsBySource.put(item.source, new ArrayList<>());
                }
                newsBySource.get(item.source).add(newsItem);

                if (item.homepage != null && !item.homepage.isEmpty()) {
                    homepages.put(item.source, item.homepage);
                }
            }

            // The offset moves on by the count the server reports, not by how many items were
            // added here.
            offset += newsResponse.count;

            // The whole flat list is rebuilt, so new items land inside their source's group rather
            // than at the end.
            updateNewsList();

            if (adapter != null) {
                adapter.setLinks(homepages);
                adapter.setItems(newsList);
            }

            // The empty state shows only when nothing at all has been loaded.
            if (newsList.isEmpty()) {
                showEmptyState();
            } else {
                showNewsList();
            }
        } else {
            Log.e(TAG, "onResponse: API returned success=false or null data");
            // success=false or missing data is treated like an HTTP failure: the error state shows
            // only for the first page.
            if (offset == 0) {
                showErrorState();
            }
        }
    }

    /**
     * Example: source A with two items and source B with one give [A, a1, a2, B, b1].
     */
    public final void updateNewsList() {
        if (!isAdded() || getContext() == null) return;

        newsList.clear();

        for (Map.Entry<String, List<NewsItem>> entry : newsBySource.entrySet()) {
            String source = entry.getKey();
            List<NewsItem> items = entry.getValue();

            // A source with no items gets no header.
            if (items == null || items.isEmpty()) continue;

            newsList.add(source);
            newsList.addAll(items);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (!isAdded() || getContext() == null || call.isCanceled()) return;

        loading = false;
        hideLoading();
        Log.e(TAG, "onFailure: request failed", t);

        // A failed later page leaves the list and hasMore untouched, so scrolling down retries it.
        if (offset == 0) {
            showErrorState();
        }
    }

    public final void showNewsList() {
        // Both views must exist, or visibility is left unchanged.
        if (emptyText != null && newsRecycler != null) {
            emptyText.setVisibility(View.GONE);
            newsRecycler.setVisibility(View.VISIBLE);
        }
    }

    public final void showEmptyState() {
        if (emptyText != null && newsRecycler != null) {
            emptyText.setVisibility(View.VISIBLE);
            newsRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * All three indicators are cleared because which one is showing depends on how the fetch
     * started.
     */
    public final void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        if (adapter != null) {
            adapter.setLoading(false);
        }
    }

    /**
     * Hides the progress indicators and shows the error layout, with a toast added when there is
     * no network; the list's own visibility is left unchanged.
     */
    private void showErrorState() {
        if (!isAdded() || getContext() == null) return;

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        if (!AppUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(
                    getContext(),
                    getString(R.string.no_internet_connection),
                    Toast.LENGTH_LONG
            ).show();
        }

        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }
}
