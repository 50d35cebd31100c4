/*
 * Builds list rows that each hold a chain of eight spinners, where choosing an item at one level
 * loads the items of the next level, and the later steps load questions, classes and students into
 * Globals. Each level's list comes from queryBookSelect or a sibling query method. That method
 * reads the local database first, and only when it is empty runs a network request on a worker
 * thread that the caller joins, then saves the rows. Each choice is written to the jd_answer
 * preferences as a spinner position and an item id, and init replays saved choices level by level
 * from the top. Per-level flags decide whether a spinner's first selection callback is skipped,
 * and a shared ProgressDialog is shown at each step and dismissed when students are loaded or a
 * fetch fails.
 */
package jd.xbl.selectdetect.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.List;

import jd.xbl.selectdetect.R;
import jd.xbl.selectdetect.model.Banji;
import jd.xbl.selectdetect.model.Book;
import jd.xbl.selectdetect.model.Question;
import jd.xbl.selectdetect.model.Student;
import jd.xbl.selectdetect.utils.Globals;
import jd.xbl.selectdetect.utils.LogUtil;
import jd.xbl.selectdetect.utils.NetworkUtils;

public class SelectAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * Only its length is used: getCount returns it, and getView builds the same spinner row
	 * whatever the position.
	 */
	private int[] list;
	private ProgressDialog dialog;

	/**
	 * Items currently shown by each Book spinner. Listeners index them by spinner position, so
	 * each list must be replaced together with its spinner's adapter.
	 */
	private List<Book> list_zhang;
	private List<Book> list_jie;
	private List<Book> list_xueduan;
	private List<Book> list_nianji;
	private List<Book> list_mokuai;
	private List<Book> list_banben;
	private List<Book> list_kemu;

	/**
	 * Hand-off slot for the result of queryBookSelect's worker thread; it is read after join and
	 * reset to null once its rows are taken.
	 */
	private List<Book> list_book;
	/**
	 * Classes shown by the banji spinner, indexed by position in that spinner's listener.
	 */
	private List<Banji> list_banji;

	private Spinner xueduan;
	private Spinner nianji;
	private Spinner kemu;
	private Spinner banben;
	private Spinner mokuai;
	private Spinner zhang;
	private Spinner jie;
	private Spinner banji;
	// 判断刚加载进去不触发事件
	private int xueduanFlag;
	private int nianjiFlag;
	private int kemuFlag;
	private int banbenFlag;
	private int mokuaiFlag;
	private int zhangFlag;
	private int jieFlag;
	private int banjiFlag;

	private MySpinnerAdapter adapter_xueduan;
	private MySpinnerAdapter adapter_nianji;
	private MySpinnerAdapter adapter_kemu;
	private MySpinnerAdapter adapter_banben;
	private MySpinnerAdapter adapter_mokuai;
	private MySpinnerAdapter adapter_zhang;
	private MySpinnerAdapter adapter_jie;
	private BanjiSpinnerAdapter adapter_banji;
	/**
	 * Opened again on every init call. It holds the saved path under pairs of keys such as
	 * xueduan_index (spinner position) and index_xueduan (item id).
	 */
	private SharedPreferences s;
	private SharedPreferences.Editor e;

	private static final String TAG = "SelectAdapter";

	/**
	 * Keeps the array by reference; nothing is queried until getView runs.
	 */
	public SelectAdapter(Context context, int[] lt) {
		this.ctx = context;
		this.list = lt;
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they match rows only while the array is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is not inflated again, but init still runs on it, so every call resets
		// that row's flags, adapters and listeners and replays the saved path.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.list_sapinner, null);
		}
		init(convertView);
		return convertView;
	}

	/**
	 * Runs the whole cascade synchronously: each query method blocks until its worker thread ends,
	 * so init returns only after every saved level has been reloaded. The restore blocks below
	 * must keep this top-down order, because each one reads the Globals index set by the block
	 * before it.
	 */
	private void init(View view) {

		s = ctx.getSharedPreferences("jd_answer", Context.MODE_PRIVATE);

		// Created once per adapter because init runs for every getView; all rows share this
		// dialog.
		if (dialog == null) {
			dialog = new ProgressDialog(ctx);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在查询");
		}

		xueduan = (Spinner) view.findViewById(R.id.spinner_xueduan);
		nianji = (Spinner) view.findViewById(R.id.spinner_nianji);
		kemu = (Spinner) view.findViewById(R.id.spinner_kemu);
		banben = (Spinner) view.findViewById(R.id.spinner_banben);
		mokuai = (Spinner) view.findViewById(R.id.spinner_mokuai);
		zhang = (Spinner) view.findViewById(R.id.spinner_zhang);
		jie = (Spinner) view.findViewById(R.id.spinner_jie);
		banji = (Spinner) view.findViewById(R.id.spinner_banji);

		// A flag left at 0 makes its listener skip only the next callback, and 1 lets it act. A
		// level with saved state keeps 0 because the restore block for the next level already
		// loads that list, so acting on the restored selection would repeat the work.
		xueduanFlag = 0;
		nianjiFlag = 0;
		kemuFlag = 0;
		banbenFlag = 0;
		mokuaiFlag = 0;
		zhangFlag = 0;
		jieFlag = 0;
		banjiFlag = 0;

		// Later steps call showDialog again, which leaves an already visible dialog as it is.
		showDialog();

		// 学段
		try {
			// Root level: parent id "1" selects the top list, and queryBookSelect matches this
			// exact URL to use the request that takes no id.
			list_xueduan = queryBookSelect("1",
					"http://m1.server.example:8080/query!queryXueduan.action");
			// Read after queryBookSelect returns, so rows it just saved are visible to this query.
			Globals.xueduanId = Globals.dbm.queryBookMaxId("1");
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}

		adapter_xueduan = new MySpinnerAdapter(ctx, list_xueduan);
		xueduan.setAdapter(adapter_xueduan);
		// Restores only when both the position and the item id were saved, since -1 is the default
		// for a missing key. Example: saved values 2 and 42 select the third item and set
		// Globals.index_xueduan to 42.
		if (s.getInt("xueduan_index", -1) > -1
				&& s.getInt("index_xueduan", -1) > -1) {
			showDialog();
			xueduan.setSelection(s.getInt("xueduan_index", -1), true);
			// Taken from preferences rather than the list, so the parent id for the next restore
			// block is known before any callback runs.
			Globals.index_xueduan = s.getInt("index_xueduan", -1);
			LogUtil.d(TAG, "indexxueduan1" + Globals.index_xueduan);
			LogUtil.d(TAG, "xueduanomdex1" + s.getInt("xueduan_index", -1));

		} else {
			// No saved choice, so the first callback from this spinner is treated as a real
			// selection and starts the cascade.
			xueduanFlag = 1;
		}
		xueduan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Skips one callback for a restored level, then flips the flag so later choices
				// are processed.
				if (xueduanFlag == 0) {
					xueduanFlag = 1;
				} else {
					showDialog();
					Globals.index_xueduan = list_xueduan.get(position)
							.getBookid();
					// Committed synchronously before the child fetch, so the saved path is updated
					// even if that fetch is interrupted. Example: picking the third item with book
					// id 42 stores xueduan_index 2 and index_xueduan 42.
					SharedPreferences.Editor editor = s.edit();
					editor.putInt("xueduan_index", position);
					editor.putInt("index_xueduan", Globals.index_xueduan);
					editor.commit();
					LogUtil.d(TAG, "indexxueduan2" + Globals.index_xueduan);
					LogUtil.d(TAG, "xueduanomdex2" + position);
					// 年级
					try {
						// Loads the children of the chosen item. Giving the child spinner a new
						// adapter replaces its items, and that spinner's listener carries the
						// cascade one level further.
						list_nianji = queryBookSelect(""
								+ Globals.index_xueduan,
								"http://m1.server.example:8080/queryNianji!query.action");
						Globals.nianjiId = Globals.dbm
								.queryBookMaxId("" + Globals.index_xueduan);
						adapter_nianji = new MySpinnerAdapter(ctx, list_nianji);
						nianji.setAdapter(adapter_nianji);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Restores the next level with Globals.index_xueduan as parent id. The list is fetched
		// here because the listener above skips its first callback when its level was restored.
		if (s.getInt("nianji_index", -1) > -1
				&& s.getInt("index_nianji", -1) > -1) {
			try {
				showDialog();
				list_nianji = queryBookSelect(""
						+ Globals.index_xueduan,
						"http://m1.server.example:8080/queryNianji!query.action");
				Globals.nianjiId = Globals.dbm
						.queryBookMaxId("" + Globals.index_xueduan);
				adapter_nianji = new MySpinnerAdapter(ctx, list_nianji);
				nianji.setAdapter(adapter_nianji);
				nianji.setSelection(s.getInt("nianji_index", -1), true);
				Globals.index_nianji = s.getInt("index_nianji", -1);
				LogUtil.d(TAG, "nianjiindex1" + (s.getInt("nianji_index", -1)));
				LogUtil.d(TAG, "indexnianji1" + Globals.index_nianji);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} else {
			nianjiFlag = 1;
		}
		nianji.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (nianjiFlag == 0) {
					nianjiFlag = 1;
				} else {
					showDialog();
					Globals.index_nianji = list_nianji.get(position).getBookid();
					SharedPreferences.Editor editor = s.edit();
					editor.putInt("nianji_index", position);
					editor.putInt("index_nianji", Globals.index_nianji);
					editor.commit();
					LogUtil.d(TAG, "nianjiindex2" + position);
					LogUtil.d(TAG, "indexnianji2" + Globals.index_nianji);
					try {
						list_kemu = queryBookSelect("" + Globals.index_nianji,
								"http://m1.server.example:8080/queryKemu!query.action");
						Globals.kemuId = Globals.dbm
								.queryBookMaxId("" + Globals.index_nianji);
						adapter_kemu = new MySpinnerAdapter(ctx, list_kemu);
						kemu.setAdapter(adapter_kemu);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Same restore step one level down, parented by Globals.index_nianji. It also brings back
		// kemu_name; names are stored only for the kemu, zhang, jie and banji levels.
		if (s.getInt("kemu_index", -1) > -1
				&& s.getInt("index_kemu", -1) > -1) {
			try {
				showDialog();
				list_kemu = queryBookSelect(""
						+ Globals.index_nianji,
						"http://m1.server.example:8080/queryKemu!query.action");
				Globals.kemuId = Globals.dbm
						.queryBookMaxId("" + Globals.index_nianji);
				adapter_kemu = new MySpinnerAdapter(ctx, list_kemu);
				kemu.setAdapter(adapter_kemu);
				kemu.setSelection(s.getInt("kemu_index", -1), true);
				Globals.index_kemu = s.getInt("index_kemu", -1);
				// Null if no name was ever saved.
				Globals.kemu_name = s.getString("kemu_name", null);
				LogUtil.d(TAG, "kemuindex1" + s.getInt("kemu_index", -1));
				LogUtil.d(TAG, "indexkemu1" + Globals.index_kemu);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} else {
			kemuFlag = 1;
		}
		kemu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (kemuFlag == 0) {
					kemuFlag = 1;
				} else {
					showDialog();
					Globals.index_kemu = list_kemu.get(position).getBookid();
					// Name and id are stored together so the restore path can set both Globals
					// fields without a list lookup.
					Globals.kemu_name = list_kemu.get(position).getBookname();
					SharedPreferences.Editor editor = s.edit();
					editor.putString("kemu_name", Globals.kemu_name);
					editor.putInt("kemu_index", position);
					LogUtil.d(TAG, "kemu1idenxe" + position);
					editor.putInt("index_kemu", Globals.index_kemu);
					editor.commit();
					LogUtil.d(TAG, "kemuindex2" + position);
					LogUtil.d(TAG, "indexkemu2" + Globals.index_kemu);
					try {
						list_banben = queryBookSelect(
								""
										+ Globals.index_kemu,
								"http://m1.server.example:8080/queryBanben!query.action");
						Globals.banbenId = Globals.dbm
								.queryBookMaxId("" + Globals.index_kemu);
						adapter_banben = new MySpinnerAdapter(ctx, list_banben);
						banben.setAdapter(adapter_banben);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Parented by Globals.index_kemu; no name is kept for this level.
		if (s.getInt("banben_index", -1) > -1
				&& s.getInt("index_banben", -1) > -1) {
			try {
				showDialog();
				list_banben = queryBookSelect(
						""
								+ Globals.index_kemu,
						"http://m1.server.example:8080/queryBanben!query.action");
				Globals.banbenId = Globals.dbm
						.queryBookMaxId("" + Globals.index_kemu);
				adapter_banben = new MySpinnerAdapter(ctx, list_banben);
				banben.setAdapter(adapter_banben);
				banben.setSelection(s.getInt("banben_index", -1), true);
				Globals.index_banben = s.getInt("index_banben", -1);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} else {
			banbenFlag = 1;
		}
		banben.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (banbenFlag == 0) {
					banbenFlag = 1;
				} else {
					showDialog();
					Globals.index_banben = list_banben.get(position).getBookid();
					SharedPreferences.Editor editor = s.edit();
					editor.putInt("banben_index", position);
					editor.putInt("index_banben", Globals.index_banben);
					editor.commit();
					try {
						list_mokuai = queryBookSelect(""
								+ Globals.index_banben,
								"http://m1.server.example:8080/queryMokuai!query.action");
						Globals.mokuaiId = Globals.dbm
								.queryBookMaxId("" + Globals.index_banben);
						adapter_mokuai = new MySpinnerAdapter(ctx, list_mokuai);
						mokuai.setAdapter(adapter_mokuai);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Parented by Globals.index_banben, as set by the block above.
		if (s.getInt("mokuai_index", -1) > -1
				&& s.getInt("index_mokuai", -1) > -1) {
			try {
				showDialog();
				list_mokuai = queryBookSelect(""
						+ Globals.index_banben,
						"http://m1.server.example:8080/queryMokuai!query.action");
				Globals.mokuaiId = Globals.dbm
						.queryBookMaxId("" + Globals.index_banben);
				adapter_mokuai = new MySpinnerAdapter(ctx, list_mokuai);
				mokuai.setAdapter(adapter_mokuai);
				mokuai.setSelection(s.getInt("mokuai_index", -1), true);
				Globals.index_mokuai = s.getInt("index_mokuai", -1);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} else {
			mokuaiFlag = 1;
		}
		mokuai.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (mokuaiFlag == 0) {
					mokuaiFlag = 1;
				} else {
					showDialog();
					Globals.index_mokuai = list_mokuai.get(position).getBookid();
					SharedPreferences.Editor editor = s.edit();
					editor.putInt("mokuai_index", position);
					editor.putInt("index_mokuai", Globals.index_mokuai);
					editor.commit();
					try {
						list_zhang = queryBookSelect(""
								+ Globals.index_mokuai,
								"http://m1.server.example:8080/queryZhang!query.action");
						Globals.zhangId = Globals.dbm
								.queryBookMaxId("" + Globals.index_mokuai);
						adapter_zhang = new MySpinnerAdapter(ctx, list_zhang);
						zhang.setAdapter(adapter_zhang);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Parented by Globals.index_mokuai; also restores zhang_name.
		if (s.getInt("zhang_index", -1) > -1
				&& s.getInt("index_zhang", -1) > -1) {
			try {
				showDialog();
				list_zhang = queryBookSelect(""
						+ Globals.index_mokuai,
						"http://m1.server.example:8080/queryZhang!query.action");
				Globals.zhangId = Globals.dbm
						.queryBookMaxId("" + Globals.index_mokuai);
				adapter_zhang = new MySpinnerAdapter(ctx, list_zhang);
				zhang.setAdapter(adapter_zhang);
				zhang.setSelection(s.getInt("zhang_index", -1), true);
				Globals.index_zhang = s.getInt("index_zhang", -1);
				Globals.zhang_name = s.getString("zhang_name", null);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} else {
			zhangFlag = 1;
		}
		zhang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (zhangFlag == 0) {
					zhangFlag = 1;
				} else {
					showDialog();
					Globals.index_zhang = list_zhang.get(position).getBookid();
					Globals.zhang_name = list_zhang.get(position).getBookname();
					SharedPreferences.Editor editor = s.edit();
					editor.putString("zhang_name", Globals.zhang_name);
					editor.putInt("zhang_index", position);
					editor.putInt("index_zhang", Globals.index_zhang);
					editor.commit();
					try {
						list_jie = queryBookSelect(""
								+ Globals.index_zhang,
								"http://m1.server.example:8080/queryJie!query.action");
						Globals.jieId = Globals.dbm
								.queryBookMaxId("" + Globals.index_zhang);
						adapter_jie = new MySpinnerAdapter(ctx, list_jie);
						jie.setAdapter(adapter_jie);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Parented by Globals.index_zhang. compFlag is cleared after this block whether or not the
		// fetch succeeded, and only a banji step sets it to true once students are loaded.
		if (s.getInt("jie_index", -1) > -1 && s.getInt("index_jie", -1) > -1) {
			try {
				showDialog();
				list_jie = queryBookSelect(""
						+ Globals.index_zhang,
						"http://m1.server.example:8080/queryJie!query.action");
				Globals.jieId = Globals.dbm
						.queryBookMaxId("" + Globals.index_zhang);
				adapter_jie = new MySpinnerAdapter(ctx, list_jie);
				jie.setAdapter(adapter_jie);
				jie.setSelection(s.getInt("jie_index", -1), true);
				Globals.index_jie = s.getInt("index_jie", -1);
				Globals.jie_name = s.getString("jie_name", null);

			} catch (InterruptedException e1) {
				e1.printStackTrace();

			}
			Globals.compFlag = false;
		} else {
			jieFlag = 1;
		}
		jie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (jieFlag == 0) {
					jieFlag = 1;
				} else {
					showDialog();
					Globals.index_jie = list_jie.get(position).getBookid();
					Globals.jie_name = list_jie.get(position).getBookname();
					SharedPreferences.Editor editor = s.edit();
					editor.putString("jie_name", Globals.jie_name);
					editor.putInt("jie_index", position);
					editor.putInt("index_jie", Globals.index_jie);
					editor.commit();
					try {
						// The user id comes from the user_id preference. When that key is absent
						// it is -1, and that value becomes the id of the class query.
						Globals.index_user = s.getInt("user_id", -1);
						LogUtil.i(TAG, Globals.index_user + "");
						Globals.list_ti = queryTi(""
								+ Globals.index_jie,
								"http://m1.server.example:8080/queryShitiAnswer!query.action");
						// Read after queryTi has saved any fetched questions.
						Globals.shitiId = Globals.dbm.queryQuestionMaxId(""
								+ Globals.index_jie);
						// tihao ends as the largest question number, or 0 when the list is empty
						// or no number is above 0. Example: numbers 3, 7 and 5 give 7.
						Globals.tihao = 0;
						if (Globals.list_ti.size() > 0) {
							for (int i = 0; i < Globals.list_ti.size(); i++) {
								if (Globals.list_ti.get(i).getNumber() > Globals.tihao) {
									Globals.tihao = Globals.list_ti.get(i)
											.getNumber();
								}
							}
						}
						list_banji = queryBanji(""
								+ Globals.index_user,
								"http://m1.server.example:8080/queryBanji!query.action");
						Globals.banjiId = Globals.dbm
								.queryBanjiMaxId("" + Globals.index_user);
						adapter_banji = new BanjiSpinnerAdapter(ctx, list_banji);
						banji.setAdapter(adapter_banji);
						// Cleared on each new jie choice; it becomes true again only after a
						// class's students are loaded.
						Globals.compFlag = false;
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Last restore step: reloads the class list, the questions for the restored
		// Globals.index_jie and the students, then sets compFlag and dismisses the dialog.
		// Questions are loaded here because the jie listener, which normally loads them, skips its
		// first callback when jie was restored.
		if (s.getInt("banji_index", -1) > -1
				&& s.getInt("index_banji", -1) > -1) {

			// The user id is needed before queryBanji, which is keyed by it.
			Globals.index_user = s.getInt("user_id", -1);
			try {
				showDialog();
				list_banji = queryBanji(""
						+ Globals.index_user,
						"http://m1.server.example:8080/queryBanji!query.action");
				Globals.banjiId = Globals.dbm
						.queryBanjiMaxId("" + Globals.index_user);
				adapter_banji = new BanjiSpinnerAdapter(ctx, list_banji);
				banji.setAdapter(adapter_banji);
				Globals.list_ti = queryTi(""
						+ Globals.index_jie,
						"http://m1.server.example:8080/queryShitiAnswer!query.action");
				Globals.shitiId = Globals.dbm.queryQuestionMaxId(""
						+ Globals.index_jie);
				Globals.tihao = 0;
				if (Globals.list_ti.size() > 0) {
					for (int i = 0; i < Globals.list_ti.size(); i++) {
						if (Globals.list_ti.get(i).getNumber() > Globals.tihao) {
							Globals.tihao = Globals.list_ti.get(i).getNumber();
						}
					}
				}

				// Set after the new adapter so the saved position refers to the reloaded class
				// list.
				banji.setSelection(s.getInt("banji_index", -1), true);
				Globals.index_banji = s.getInt("index_banji", -1);
				Globals.banji_name = s.getString("banji_name", null);
				Globals.list_xuesheng = queryXuesheng(""
						+ Globals.index_banji,
						"http://m1.server.example:8080/queryXuesheng!query.action");
				Globals.xueshengId = Globals.dbm
						.queryStudentMaxId("" + Globals.index_banji);
				// Reached only after questions, classes and students have all been assigned.
				Globals.compFlag = true;
				disDialog();
			} catch (InterruptedException e) {
				// An interruption still dismisses the dialog, but compFlag keeps the false value
				// set by the jie restore or earlier code.
				e.printStackTrace();
				disDialog();
			}
		} else {
			banjiFlag = 1;
		}
		banji.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (banjiFlag == 0) {
					banjiFlag = 1;
				} else {
					showDialog();
					Globals.banji_name = list_banji.get(position).getBanjiName();
					// This level stores the class id from getBanjiId, not a book id.
					Globals.index_banji = list_banji.get(position).getBanjiId();
					SharedPreferences.Editor editor = s.edit();
					editor.putString("banji_name", Globals.banji_name);
					editor.putInt("banji_index", position);
					editor.putInt("index_banji", Globals.index_banji);
					editor.commit();
					try {
						Globals.list_xuesheng = queryXuesheng(
								"" + Globals.index_banji,
								"http://m1.server.example:8080/queryXuesheng!query.action");
						// As on the restore path, the id is the database maximum, 0 for a class
						// without students.
						Globals.xueshengId = Globals.dbm
								.queryStudentMaxId("" + Globals.index_banji);
						// Students for the chosen class are in Globals.list_xuesheng before
						// compFlag turns true.
						Globals.compFlag = true;
						disDialog();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						disDialog();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Returns the child items of parent id from the local database. Only when that is empty does
	 * it fetch them over the network and store them. If there is no active network or the request
	 * fails, NET_FAILED is posted and an empty list comes back.
	 */
	private List<Book> queryBookSelect(final String id, final String url)
			throws InterruptedException {
		List<Book> list = Globals.dbm.queryBook(id);
		if (list.size() > 0) {
			LogUtil.d(TAG, "queryBookSelect list有数据库");

		} else {
			// The worker writes its result to list_book. Join makes that write visible here once
			// the thread has ended.
			Thread t = new Thread() {
				@Override
				public void run() {
					ConnectivityManager cm = (ConnectivityManager) ctx
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo ni = cm.getActiveNetworkInfo();
					if (ni == null) {
						handler.sendEmptyMessage(Globals.NET_FAILED);
					} else {
						try {
							// Chooses the request by exact URL match, so only the root URL uses
							// the call without an id.
							if (url
									.equals("http://m1.server.example:8080/query!queryXueduan.action")) {
								list_book = NetworkUtils.queryXueduan(url);
							} else {
								list_book = NetworkUtils.querySelect(url, id);
							}

						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(Globals.NET_FAILED);
						}
					}
				}
			};
			t.start();
			// Blocks the calling thread until the worker ends. That lets callers use the returned
			// list at once, and it is where the InterruptedException they handle comes from.
			t.join();
			// Only a non-empty network result replaces the empty database list and is saved row by
			// row; a null or empty result returns the empty list. list_book is reset so that a
			// later call with no network cannot return and save these rows again.
			if (list_book != null && list_book.size() > 0) {
				list = list_book;
				list_book = null;
				for (int i = 0; i < list.size(); i++) {
					Globals.dbm.saveBook(list.get(i));
				}
			}
		}
		return list;
	}

	private void showDialog() {

		// Callers show the dialog at every step; a visible dialog is left as it is and only the
		// log differs.
		if (dialog.isShowing()) {
			LogUtil.d(TAG, "dialog显示了false");
		} else {
			dialog.show();
			LogUtil.d(TAG, "dialog显示了true");
		}
	}

	private void disDialog() {

		// Callers invoke this without checking the state first; a hidden dialog is left alone.
		if (dialog.isShowing()) {
			dialog.dismiss();
			LogUtil.d(TAG, "dialog消失了true");
		} else {
			LogUtil.d(TAG, "dialog消失了false");
		}
	}

	/**
	 * Created on the thread that builds the adapter, so the worker threads' messages run on that
	 * thread. NET_FAILED means no active network or a failed request, SHOW_DIALOG shows the dialog
	 * and DIS_DIALOG dismisses it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 网络不可用
			case Globals.NET_FAILED:
				// Dismissed here because the steps before the class list only show the dialog.
				// After a failed fetch the child spinner gets an empty list, so no later step
				// would dismiss it. The worker posts this while the caller waits in join, so when
				// the caller is on the handler's thread it runs after that caller's work returns.
				disDialog();
				Toast.makeText(ctx, "网络连接失败！", Toast.LENGTH_SHORT).show();
				break;
			case Globals.SHOW_DIALOG:
				LogUtil.d(TAG, "--SHOW_DIALOG---");
				showDialog();
				break;
			case Globals.DIS_DIALOG:
				LogUtil.d(TAG, "--DIS_DIALOG---");
				disDialog();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Questions for a jie id, in the same database-first pattern as queryBookSelect. Unlike that
	 * method, any non-null network result replaces the empty list, and the hand-off slot is
	 * Globals.list_ti.
	 */
	private List<Question> queryTi(final String id, final String url)
			throws InterruptedException {

		List<Question> list = Globals.dbm.queryQuestion(id);
		if (list.size() > 0) {
			LogUtil.d(TAG, "queryQuestion list有数据库");
		} else {
			LogUtil.d(TAG, "queryQuestion list没有数据库");
			Thread t = new Thread() {

				@Override
				public void run() {
					ConnectivityManager cm = (ConnectivityManager) ctx
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo ni = cm.getActiveNetworkInfo();
					if (ni == null) {
						handler.sendEmptyMessage(Globals.NET_FAILED);
					} else {
						try {
							Globals.list_ti = NetworkUtils.queryTi(url, id);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(Globals.NET_FAILED);
						}
					}
				}
			};
			// Cleared before the start, so a non-null value after join can only come from this
			// worker.
			Globals.list_ti = null;
			t.start();
			t.join();
			// A null result from the thread keeps the empty database list. Globals.list_ti is
			// cleared before and afterwards because it is only used to carry the thread's result;
			// the caller assigns the returned list to it again.
			if (Globals.list_ti != null) {
				list = Globals.list_ti;
			}
			Globals.list_ti = null;
			// When no network rows arrived, list is still the empty database result and nothing is
			// saved.
			for (int i = 0; i < list.size(); i++) {
				Globals.dbm.saveQuestion(list.get(i));
			}
		}
		return list;
	}

	/**
	 * Same pattern, keyed by user id. The thread's result is carried through the list_banji field,
	 * which is set to null before and after the request. Callers must assign the return value back to list_banji.
	 */
	private List<Banji> queryBanji(final String id, final String url)
			throws InterruptedException {
		List<Banji> list = Globals.dbm.queryBanji(id);
		if (list.size() > 0) {
			LogUtil.d(TAG, "queryBanji list有数据库");
		} else {
			LogUtil.d(TAG, "queryBanji list没有数据库");
			Thread t = new Thread() {
				@Override
				public void run() {
					ConnectivityManager cm = (ConnectivityManager) ctx
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo ni = cm.getActiveNetworkInfo();
					if (ni == null) {
						handler.sendEmptyMessage(Globals.NET_FAILED);
					} else {
						try {
							list_banji = NetworkUtils.queryBanji(url, id);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(Globals.NET_FAILED);
						}
					}
				}
			};
			list_banji = null;
			t.start();
			t.join();
			if (list_banji != null) {
				list = list_banji;
			}
			list_banji = null;
			// Saves each fetched class so later calls for the same user id are answered from the
			// database.
			for (int i = 0; i < list.size(); i++) {
				Globals.dbm.saveBanji(list.get(i));
			}
		}
		return list;
	}

	/**
	 * Same pattern, keyed by banji id. The thread's result is carried through
	 * Globals.list_xuesheng, which is cleared before the request and before returning.
	 */
	private List<Student> queryXuesheng(final String id, final String url)
			throws InterruptedException {
		List<Student> list = Globals.dbm.queryStudent(id);
		if (list.size() > 0) {
			LogUtil.d(TAG, "queryStudent list有数据库");
		} else {
			LogUtil.d(TAG, "queryStudent list没有数据库");
			Thread t = new Thread() {
				@Override
				public void run() {
					ConnectivityManager cm = (ConnectivityManager) ctx
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo ni = cm.getActiveNetworkInfo();
					if (ni == null) {
						handler.sendEmptyMessage(Globals.NET_FAILED);
					} else {
						try {
							Globals.list_xuesheng = NetworkUtils.queryXuesheng(
									url, id);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(Globals.NET_FAILED);
						}
					}
				}
			};
			Globals.list_xuesheng = null;
			t.start();
			t.join();
			// A null here means the worker posted NET_FAILED, and the empty database list is
			// returned.
			if (Globals.list_xuesheng != null) {
				list = Globals.list_xuesheng;
			}
			Globals.list_xuesheng = null;

			for (int i = 0; i < list.size(); i++) {
				Globals.dbm.saveStudent(list.get(i));
			}
		}
		// Dismisses the dialog on both the cached and the fetched paths, before the caller sets
		// compFlag.
		disDialog();
		return list;
	}

	/**
	 * doInBackground does no work and returns null, and onPostExecute only calls AsyncTask's own
	 * method.
	 */
	class QueryTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
}
