package com.gardedor.define.presenter;

import com.valsafen.apphelp.util.FileUploadPart;
import com.valsafen.apphelp.util.FileUtils;
import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.base2.BasePresenter;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter to do operation of caches, it offers a method
 * {@link #formatSize(long)} to format size value, it
 * also provides methods to count and delete the cached data, the processing mechanism of these
 * methods looks like sandwich, the bottom part is preparing kernels(RxJava Observables) in a
 * list, then use RxJava to invoke in the flat mode, the result is only received in the flat
 * {@link rx.Subscriber}, it responses the result to corresponding viewer in
 * the methods {@link Subscriber#onCompleted()} which will be invoked only
 * when all tasks are finished successfully.
 *
 * @see CacheView
 */
public final class CachePresenter extends BasePresenter<CacheView> {

    private final String tag = CachePresenter.class.getSimpleName();

    /**
     * Binary units: 1 KB = 1024 B and 1 MB = 1,048,576 B.
     */
    private final long kiloBytes = 1024;
    private final long megaBytes = kiloBytes * kiloBytes;

    private final Set<String> imagePaths;
    private final Set<String> filePaths;
    private final Set<String> dataPaths;

    /**
     * Constructor to create a CachePresenter with needed metadata.
     *
     * @param view the view to drive
     * @param imagePathSet the list of the paths where the images are cached
     * @param filePathSet the list of the paths where the files are downloaded
     * @param dataPathSet the list of the paths where the persistency data is cached
     */
    public CachePresenter(CacheView view, Set<String> imagePathSet,
                          Set<String> filePathSet,
                          Set<String> dataPathSet) {
        super(view);
        // The sets are copied into the presenter's own sets, so later changes to the caller's sets
        // have no effect. A null or empty argument leaves the matching set empty.
        imagePaths = new HashSet<>();
        filePaths = new HashSet<>();
        dataPaths = new HashSet<>();
        if (imagePathSet != null && imagePathSet.size() > 0) imagePaths.addAll(imagePathSet);
        if (filePathSet != null && filePathSet.size() > 0) filePaths.addAll(filePathSet);
        if (dataPathSet != null && dataPathSet.size() > 0) dataPaths.addAll(dataPathSet);
    }

    /**
     * Sums file lengths recursively. A null or missing file counts as 0, and a plain file counts
     * as its own length.
     */
    private long sizeOfFile(File file) {
        long size = 0;
        if (file == null || !file.exists()) return size;
        if (file.isFile()) return file.length();
        for (File childFile : file.listFiles()) size += sizeOfFile(childFile);
        return size;
    }

    private long sizeOfPath(String path) {
        if (!FileUtils.fileExists(path)) return 0;
        return sizeOfFile(new File(path));
    }

    /**
     * Children are deleted first, because File.delete removes a directory only when it is empty.
     */
    private void deleteRecursively(File parentFile) {
        if (parentFile == null || !parentFile.exists()) return;
        if (parentFile.isDirectory())
            for (File childFile : parentFile.listFiles())
                deleteRecursively(childFile);
        parentFile.delete();
    }

    /**
     * Format a long value representing a given length in bytes as a string with unit word.
     *
     * @param size the long value of 'size'
     * @return the symbolic representation in B, KB or MB, plus the unit value
     */
    public String formatSize(long size) {
        // Examples: 512 gives "512 B", 1536 gives "1.50 KB" and 3,145,728 gives "3.00 MB". Values
        // below 1024, including negative ones, stay in bytes.
        StringBuilder builder = new StringBuilder();
        if (size < kiloBytes) {
            builder.append(size).append(" B");
        } else if (size < megaBytes) {
            builder.append(new BigDecimal(size).divide(new BigDecimal(kiloBytes), 2,
                    BigDecimal.ROUND_HALF_UP)).append(" KB");
        } else {
            builder.append(new BigDecimal(size).divide(new BigDecimal(megaBytes), 2,
                    BigDecimal.ROUND_HALF_UP)).append(" MB");
        }
        return builder.toString();
    }

    /**
     * Clear cached data given a cache type(single or multi).
     *
     * @param cacheType the single type of the multi types
     */
    public void clearCache(final byte cacheType) {
        // cacheType is a bit mask: 1 = download files, 2 = images, 4 = persistent data. For
        // example, 5 clears files and data. A mask with none of these bits gives an empty task
        // list; the merge then completes at once and the view still receives onCacheCleared.
        List<Observable<FileUploadPart<Byte, Boolean, String>>> tasks = new LinkedList<>();
        if ((cacheType & 1) == 1) {
            tasks.add(Observable.create(new Observable.OnSubscribe<FileUploadPart<Byte, Boolean, String>>() {

                FileUploadPart<Byte, Boolean, String> result;

                @Override
                public void call(Subscriber<? super FileUploadPart<Byte, Boolean, String>>
                                                            subscriber) {
                    if (filePaths != null && filePaths.size() > 0) {
                        for (String path : filePaths) {
                            File file = new File(path);
                            deleteRecursively(file);
                        }
                        // The flag is false only when no path is configured for this type. onNext
                        // ignores it, and the view is told true on completion.
                        result = new FileUploadPart<>((byte) 1, true, null);
                    } else result = new FileUploadPart<>((byte) 1, false, null);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }));
        }
        if ((cacheType & 2) == 2) {
            tasks.add(Observable.create(new Observable.OnSubscribe<FileUploadPart<Byte, Boolean, String>>() {

                FileUploadPart<Byte, Boolean, String> result;

                @Override
                public void call(Subscriber<? super FileUploadPart<Byte, Boolean, String>> subscriber) {
                    if (imagePaths != null && imagePaths.size() > 0) {
                        for (String path : imagePaths) {
                            File file = new File(path);
                            deleteRecursively(file);
                        }
                        result = new FileUploadPart<>((byte) 2, true, null);
                    } else result = new FileUploadPart<>((byte) 2, false, null);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }));
        }
        if ((cacheType & 4) == 4) {
            tasks.add(Observable.create(new Observable.OnSubscribe<FileUploadPart<Byte, Boolean, String>>() {

                FileUploadPart<Byte, Boolean, String> result;

                @Override
                public void call(Subscriber<? super FileUploadPart<Byte, Boolean, String>> subscriber) {
                    if (dataPaths != null && dataPaths.size() > 0) {
                        for (String path : dataPaths) {
                            File file = new File(path);
                            deleteRecursively(file);
                        }
                        result = new FileUploadPart<>((byte) 4, true, null);
                    } else result = new FileUploadPart<>((byte) 4, false, null);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }));
        }
        Observable.merge(tasks).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
           .subscribe(new Subscriber<FileUploadPart<Byte, Boolean, String>>() {

               // An error ends the merge without onCompleted, so the view gets no onCacheCleared
               // for this call.
               @Override
               public void onError(Throwable e) {
               }

               @Override
               public void onNext(FileUploadPart<Byte, Boolean, String> result) {
               }

               @Override
               public void onStart() {
                   // onStart runs on the thread that calls clearCache, before any task starts.
                   // 1001 marks a clearing run.
                   if (getListener() != null) getListener().onStatus(1001);
               }

               @Override
               public void onCompleted() {
                   if (getListener() != null)
                       getListener().onCacheCleared(cacheType, true, "");
               }
           });
    }

    /**
     * Calculate the cache size of given cache type(single or multi).
     *
     * @param cacheType the single type of the multi types
     * @param calculateAll calculate the size of all cache data or one specific scene of cache data
     */
    public void calculateSize(final byte cacheType, final boolean calculateAll) {
        // Uses the same bit mask as clearCache. Each requested bit adds exactly one task.
        List<Observable<Pair<Byte, Long>>> tasks = new LinkedList<>();
        if ((cacheType & 1) == 1) {
            // 计算 cache type 1 的大小
            tasks.add(Observable.create(new Observable.OnSubscribe<Pair<Byte, Long>>() {

                Pair<Byte, Long> result;

                @Override
                public void call(Subscriber<? super Pair<Byte, Long>> subscriber) {
                    long sizeOfAll = 0;
                    if (filePaths != null && filePaths.size() > 0) {
                        for (String path : filePaths)
                            sizeOfAll += sizeOfPath(path);
                        result = new Pair<>((byte) 1, sizeOfAll);
                    } else result = new Pair<>((byte) 1, (long) 0);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }));
        }
        if ((cacheType & 2) == 2) {
            // 计算 cache type 2 的大小
            tasks.add(Observable.create(new Observable.OnSubscribe<Pair<Byte, Long>>() {

                Pair<Byte, Long> result;

                @Override
                public void call(Subscriber<? super Pair<Byte, Long>> subscriber) {
                    long sizeOfAll = 0;
                    if (imagePaths != null && imagePaths.size() > 0) {
                        for (String path : imagePaths)
                            sizeOfAll += sizeOfPath(path);
                        result = new Pair<>((byte) 2, sizeOfAll);
                    } else result = new Pair<>((byte) 2, (long) 0);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }));
        }
        if ((cacheType & 4) == 4) {
            // 计算 cache type 4 的大小
            tasks.add(Observable.create(new Observable.OnSubscribe<Pair<Byte, Long>>() {

                Pair<Byte, Long> result;

                @Override
                public void call(Subscriber<? super Pair<Byte, Long>> subscriber) {
                    long sizeOfAll = 0;
                    if (dataPaths != null && dataPaths.size() > 0) {
                        for (String path : dataPaths)
                            sizeOfAll += sizeOfPath(path);
                        result = new Pair<>((byte) 4, sizeOfAll);
                    } else result = new Pair<>((byte) 4, (long) 0);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }));
        }
        Observable.merge(tasks).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
           .subscribe(new Subscriber<Pair<Byte, Long>>() {

               // A new list for every call. Pairs are added in the order the tasks emit them.
               List<Pair<Byte, Long>> sizes = new ArrayList<>();

               @Override
               public void onNext(Pair<Byte, Long> result) {
                   sizes.add(result);
               }

               @Override
               public void onError(Throwable e) {
               }

               @Override
               public void onStart() {
                   // 1000 marks a size-calculation run, as opposed to 1001 for clearing.
                   if (getListener() != null) getListener().onStatus(1000);
               }

               @Override
               public void onCompleted() {
                   // calculateAll is only passed through; it does not change which types are
                   // measured.
                   if (getListener() != null)
                       getListener().onSizeCalculated(calculateAll, sizes);
               }
           });
    }
}
