package com.brirafen.itzy.Main;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import com.brirafen.itzy.Common.CustomViews.TextEntryListener;
import com.brirafen.itzy.Common.Utility.Logger;
import com.brirafen.itzy.Helper.CustomJavaScriptListener;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Place.ConcertJsonParser;
import com.brirafen.itzy.R;
import com.brirafen.itzy.Stadium.StadiumActivity;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ModelActivity implements CustomJavaScriptListener, TextEntryListener {
	
	/**
	 * When true, most branches open the place screen at once or show an alert. When false, they
	 * ask first with a confirm dialog or end without a message.
	 */
	private boolean fromMenu;

	private String mInteractiveData;
	private ImageView iconBooth;

	private void checkSeatAndControlInfo() {

		// Without network or a loaded seat.json, the concert checks are skipped and the device
		// control check below runs straight away.
		if (GeneralHelper.getInstance(this).getWhatKindOfNetwork(this)) {
			JSONObject json = DownloadHelper.getInstance(this).loadSkinMetaData("seat.json");
			if (json != null) {
				ArrayList<String> mArraylistConcertDate;

				ConcertJsonParser concertJsonParser = new ConcertJsonParser();
				try {
					concertJsonParser.parse(json);

					mArraylistConcertDate = new ArrayList<>();

					//공연 정보 체크
					ConcertJsonParser.ConcertDateData concertDate = concertJsonParser.getDate(json);

					LocalDate now = LocalDate.now();

					DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy.MM.dd");

					for (String date : concertDate.date.keySet()) {
						String key = date;
						// Keys may use "-" as separator, so it becomes "." to match the yyyy.MM.dd
						// pattern.
						key = key.replace("-", ".");

						LocalDate concertDay = LocalDate.parse(key, formatter);

						// Today still counts; only dates strictly before today are dropped.
						if (!concertDay.isBefore(now)) {

							mArraylistConcertDate.add(key);
						}
					}
					// At least one date from today on is needed to go on. Otherwise the check
					// stops, with an alert only when opened from the menu.
					if (mArraylistConcertDate.size() > 0) { // 아직 유효한 데이터라고 판단하자!
						//구역 정보 체크
						ConcertJsonParser.SectionZoneData concertSectionZone = concertJsonParser.concertSectionZoneParser(json);

						ArrayList<String> mArraylistZone = new ArrayList<>();

						for (String number : concertSectionZone.zoneIndex.keySet()) {
							mArraylistZone.add(number);
						}

						if (mArraylistZone.size() == 0) { //구역상태 체크
							//1. 정보 없음 (좌석 입력 없음)
							//2. 공연정보 없음 (구역, 열, 좌석 )

							if (fromMenu == true) {
								showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_NO_NEED_TICKET_H101), this);
							}
							return;
						}
					} else { //공연유효성 체크
						if (fromMenu == true) {
							showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_NO_NEED_TICKET_H101), this);
						}
						return;
					}

				} catch (Exception e) {
					//3. JSON 파싱 오류 (좌석 입력 없음)
					Log.e("MainActivity",e.toString());
					if (fromMenu == true) {
						showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_ERROR_DATA_PARSING_E506), this);
					}
					return;
				}

				// 콘트롤 정보확인
				Boolean bZoneControl = false;
				try {
					// On a JSONException the flag stays false, so only a menu visit gets past the
					// check below.
					bZoneControl = concertJsonParser.getZoneControl(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Zone control on, or a menu visit, falls through to the device check; anything
				// else stops here.
				if (bZoneControl == true || fromMenu == true) {//메뉴눌러서 타서 온 구역은 구역컨트롤이 안되더라도 통과 하여야 한다!


				} else {//공연 있는데... 구역 컨트롤이 안되니 뭐 할것임? 일단 리턴!
					return;
				}
			}
		}

		Logger.d("MainActivity", "컨트롤 정보 : " + mInteractiveData);

		String[] deviceControlcomponents = GeneralHelper.getInstance(this).controlStringDeviceSetting().split(",");

		//1. 컨트롤 인덱스 값을 우선 확인한다(31번째 인덱스) 기본값 255 또는 99
		if (deviceControlcomponents != null && deviceControlcomponents.length >= 32) {
			String controlIndex = deviceControlcomponents[31];

			// 99, 255 or 0 in field 31 means the seat came from the app, and any other value means
			// a booth. Booth input later reads date, region, row, hundreds and seat from fields 23
			// to 27, app input from 33 to 37.
			if (controlIndex.equalsIgnoreCase("99") || controlIndex.equalsIgnoreCase("255") || controlIndex.equalsIgnoreCase("0")) {
				//undefined 이거나 APP 에서 입력한 경우 입니다.
				Logger.d("MainActivity", controlIndex + " 앱에서 입력된 경우임.");

				checkAppInputSeat(deviceControlcomponents, false);

			} else {
				//부스에서 가져온 경우입니다.
				Logger.d("MainActivity", controlIndex + " 부스에서 입력된 경우임.");
				checkAppInputSeat(deviceControlcomponents, true);

			}
		} else {
			showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_DEVICE_CONTROL_FAIL_H556), this);
		}

	}


	/**
	 * Yes leads to the re-registration prompt. No re-checks the seat with booth fields: directly
	 * from the menu, otherwise after the H514 prompt, whose second button does nothing.
	 */
	private void checkBoothInputSeat(final String[] deviceControlcomponents) {
//부스 입력인 경우
		showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_PAIRING_BOOTH_H508), this, getResources().getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
				@Override
		public void onClick(DialogInterface dialog, int which) {
			Logger.d("MainActivity", "오늘 입력");

			showNotNeedInputTicket(deviceControlcomponents);

		}
	}, getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
			@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.d("MainActivity", "오늘 입력 받은 경우가 아니므로 티켓 입력으로 고고");

			if (fromMenu){
				//항목을 통해서 온 경우는 Y/N 중 N (입력함)을 누른 경우이다.

				checkAppInputSeat(deviceControlcomponents, true);
			} else {
				showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_PAIRING_BOOTH_H514), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
						@Override
				public void onClick(DialogInterface dialog, int which) {
					checkAppInputSeat(deviceControlcomponents, true);
				}
			}, getString(R.string.kSTRING_ALERT_FIRMWARE_LATER), null);
			}


		}
		});

	}

	/**
	 * OK re-runs the seat check with booth fields; No only closes the dialog.
	 */
	private void showNotNeedInputTicket(final String[] deviceControlcomponents){

		showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_PAIRING_BOOTH_H513), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int which) {

					Logger.d("MainActivity", "부스입력 이지만 사용자가 재등록을 하고자 함.");

					{
						//A. 다시 공연 정보를 등록하는 케이스 (원하지는 않을 것임)
						checkAppInputSeat(deviceControlcomponents, true);
					}

				}
			}, getString(R.string.kSTRING_ALERT_NO), null);
	}


	/**
	 * Checks the device seat against seat.json, then shows the ticket, stores it and opens the
	 * place screen, or asks for ticket entry. The suffixes (1) to (4) on the H501 alert tell its
	 * failure points apart.
	 */
	private void checkAppInputSeat(final String[] deviceControlcomponents, boolean fromBooth){

		ArrayList<String> mArraylistConcertDate = new ArrayList<>();
		ArrayList<String> mArraylistConcertSection = new ArrayList<>();

		GeneralHelper helper = GeneralHelper.from(this);

		JSONObject json = DownloadHelper.getInstance(this).loadSkinMetaData("seat.json");

		// A test area number of 0 stops before seat.json is used.
		if (GeneralHelper.getInstance(this).getTestAreaNumber() == 0) {
			showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_CONCERTINFO_FAILED_H501) + "(1)", this);
			return;
		}

		if (json == null) {
			showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_CONCERTINFO_FAILED_H501) + "(2)", this);
			return;
		} else {
			try {
				ConcertJsonParser concertJsonParser = new ConcertJsonParser();

				ConcertJsonParser.ConcertInfoData concertInfo = concertJsonParser.parse(json);

				//공연 날짜
				ConcertJsonParser.ConcertDateData concertDateData = concertJsonParser.getDate(json);

				for (String date : concertDateData.date.keySet()) {

					mArraylistConcertDate.add(date);
				}

				if (mArraylistConcertDate.size() < 1) {

					showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_CONCERTINFO_FAILED_H501) + "(3)", this);

					return;
				}

				Logger.d("MainActivity", mArraylistConcertDate.toString());

				//구역 정보 체크
				ConcertJsonParser.SectionZoneData concertSectionZone = concertJsonParser.concertSectionZoneParser(json);

				for (String number : concertSectionZone.zoneIndex.keySet()) {
					mArraylistConcertSection.add(number);
				}

				if (mArraylistConcertSection.size() > 0) {
					int iInput = Integer.parseInt(concertJsonParser.getConcertNum(json));

					//이전에 입력한 정보인 경우에는 이전 자료를 가져오면 되나?
					if (iInput == Integer.parseInt(deviceControlcomponents[32])) {

						//모든 값이 255 인경우
						boolean bEverythinsIsFF = allElementsEqualTo(deviceControlcomponents, "255");
						//0 0 0 0 0 0 인경우
						boolean bEverythinsIs0 = allElementsEqualTo(deviceControlcomponents, "0");

						// A device still at its all-255 or all-0 default has no seat stored, so
						// the user is asked to enter one.
						if (bEverythinsIsFF || bEverythinsIs0) {

							Logger.d("MainActivity", "최초 응원봉 기본값인 255 || 0 으로 들어가 있다.");

							Logger.d("MainActivity", "좌석 입력 요청");

							if (fromMenu == true){
								//항목을 통해서 온 경우는 바로 매뉴로 이동하자
								openPlaceActivity("");

							} else {
								showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_TICKET_INPUT_H510), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										openPlaceActivity("");

									}
								}, getString(R.string.kSTRING_ALERT_NO), null);
							}

						} else {
							//이전 좌석 정보를 가져오자.

							//현재 날짜 정보 가져오기.
							try {
								// The date index is 1-based into the date list: field 23 for booth
								// input, 33 for app input. A 0, too large or non-numeric value
								// throws and ends in the E506 alert below.
								int nSelect = Integer.parseInt(fromBooth ? deviceControlcomponents[23] : deviceControlcomponents[33]); //공연 날짜 인덱스
								DateTimeFormatter formatter;
								// The list keeps keySet iteration order, and its last entry is
								// taken as the final concert day.
								String concertDay = mArraylistConcertDate.get(nSelect - 1);
								String concertDayLast = mArraylistConcertDate.get(mArraylistConcertDate.size() - 1); //(공연 마지막 날짜)
								Logger.d("MainActivity", concertDay + " ," + concertDayLast);

								formatter = DateTimeFormatter.ofPattern("yyyy.MM.dd");
								LocalDate concertDate = LocalDate.parse(concertDay, formatter);
								LocalDate concertDateLast = LocalDate.parse(concertDayLast, formatter);
								LocalDate currentDate = LocalDate.now();

								// A past chosen date needs a new ticket only if the last concert
								// day is still ahead. Once that day has passed there is nothing to
								// enter.
								if (concertDate.compareTo(currentDate) < 0) {
									//4-1. 날짜가 이전 날짜인 경우--정보 등록 되었고
									System.out.println("selectedDate is before today");
									if (concertDateLast.compareTo(currentDate) < 0) { //마지막 날짜조차 지난상황

										if (fromMenu == true){
											showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_NO_NEED_TICKET_H102), this);
										} else {
											Logger.d("MainActivity", "콘서트 마지막 날짜가 오늘보다 이전 이므로 아무것도 하지 않음");
										}


									} else {

										if (fromMenu == true){
											openPlaceActivity("");

										} else {
											showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_TICKET_INPUT_H509), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {

													openPlaceActivity("");

												}
											}, getString(R.string.kSTRING_ALERT_NO), null);
										}
									}
								} else {
//4-2. 날짜가 오늘이거나 오늘 이후인 경우
									int nRow_index_temp = Integer.parseInt(deviceControlcomponents[26]); //좌석구성번호

									// Field 26 holds 30 on the first booth entry, so it counts as
									// zero hundreds.
									if(nRow_index_temp == 30){ //부스 값이 30인경우 즉 부스입력 최초인 경우.
										nRow_index_temp = 0;
									}

									int nRegion_index = Integer.parseInt(fromBooth ? deviceControlcomponents[24] : deviceControlcomponents[34]); // region
									int nRow_index = Integer.parseInt(fromBooth ? deviceControlcomponents[25] : deviceControlcomponents[35]); // row
									// The seat number is the hundreds value times 100 plus the
									// seat field. For example, booth fields 26 = 3 and 27 = 15
									// give 315. The app path takes the hundreds from field 36 and
									// the seat from field 37.
									int nInput_seat = (fromBooth ? nRow_index_temp : Integer.parseInt(deviceControlcomponents[36])) * 100;
									int nSeat = Integer.parseInt(fromBooth ? deviceControlcomponents[27] : deviceControlcomponents[37]); // seat
									nInput_seat = nInput_seat + nSeat;

									// nSeat must be 1 to 99 so it stays below the hundreds part. A
									// zero region, row or seat, or a larger seat, sends the user
									// to enter the ticket again.
									if ((nRegion_index == 0) || (nRow_index == 0) || (nSeat == 0) || (nSeat > 99)) {

										Logger.d("MainActivity", "구역: " + nRegion_index + " , 열: " + nRow_index + " , 좌석2: " + nSeat);
										Logger.d("MainActivity", "좌석 정보에 0 또는 잘못된 값이 들어가면 안된다!");

										if (fromMenu == true){
											openPlaceActivity("");
										} else {
											showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_TICKET_INPUT_H511), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													openPlaceActivity("");

												}
											}, getString(R.string.kSTRING_ALERT_NO), null);
										}

									} else {

										Logger.d("MainActivity", "구역: " + nRegion_index + " , 열: " + nRow_index + " , 좌석: " + nInput_seat);
										String sSeatInfo = null;
										try {
											sSeatInfo = concertJsonParser.concertSeatControlParser(json, nRegion_index, nRow_index, nInput_seat);
											// Null means the region, row and seat map to no server
											// entry, so the user is sent to enter the ticket
											// again.
											if (sSeatInfo == null) {//1. 부스에서 입력한 값이 혹시 잘못될 값 즉 서버와 매핑이 안되는 경우인 경우 이때는 공연정보로 보내야 하는데...

												if (fromMenu == true){
													openPlaceActivity("");
												} else {
													showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_TICKET_INPUT_H502), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															openPlaceActivity("");

														}
													}, getString(R.string.kSTRING_ALERT_NO), null);

												}

											} else {
												Logger.d("MainActivity", "sSeatInfo : " + sSeatInfo);

												// The copyOfRange end is exclusive, so fields 0 to
												// 21 are compared. A server string with fewer than
												// 22 fields is padded with nulls and ends up as a
												// mismatch, not an exception.
												String[] sControlInfo = Arrays.copyOfRange(deviceControlcomponents, 0, 22); //일단 정상적으로 좌석정보를 가져올때 처리하지 않게 하기위해 요렇게 처리
												String[] sTemp = sSeatInfo.split(",");
												String[] sControlInfo2 = Arrays.copyOfRange(sTemp, 0, 22);

												if (Arrays.equals(sControlInfo, sControlInfo2)) {
													Logger.d("MainActivity", "모든 것이 완벽하다. 좌석을 보여주자");

													// Keeps fields 0 to 30 only, so field 31 and the
													// concert fields after it stay out of the stored
													// control data.
													String[] newArray = Arrays.copyOfRange(deviceControlcomponents, 0, 31); //콘서트의 고유인 32, 33 index는 빼자.

													String sSeat = concertJsonParser.concertSeatStringParser(json, nRegion_index, nRow_index, nInput_seat);

													if (fromMenu == true) {//티켓등록버튼 누를 시에는 바로 Place로 고고씽!
														Logger.d("MainActivity", "티켓 정보 화면 이동");

														StadiumActivity.ConcertAllData concertAllData = new StadiumActivity.ConcertAllData();

														concertAllData.setName(concertInfo.name);
														concertAllData.setDate(concertDay);
														concertAllData.setDateIndex(nSelect);
														// Zone and row names stay empty; only their indices
														// are stored.
														concertAllData.setZone("");
														concertAllData.setZoneIndex(nRegion_index);
														concertAllData.setRow("");
														concertAllData.setRowIndex(nRow_index);
														concertAllData.setSeat(sSeat);
														concertAllData.setSeatIndex(nInput_seat);
														concertAllData.setControlData(String.join(",", newArray));

														helper.setConcertAllData(concertAllData);

														openPlaceActivity(concertDay);

													} else {


														Logger.d("MainActivity", "좌석정보 요청~");
														Logger.d("MainActivity", "날짜: " + concertDay + ", 구역: " + nRegion_index + ", 열: " + nRow_index + ", 좌석: " + nInput_seat);

														// A JSONException leaves this null, and
														// Boolean.TRUE.equals treats null as off, so no
														// ticket dialog is shown.
														Boolean bZoneControl = null;
														try {
															bZoneControl = concertJsonParser.getZoneControl(json);
														} catch (JSONException e) {
															e.printStackTrace();
														}

														if (Boolean.TRUE.equals(bZoneControl)) {//일단 다 사용할 수 있는 존이라 가정
															if (fromBooth){
																iconBooth.setVisibility(View.VISIBLE);
															} else {
																iconBooth.setVisibility(View.GONE);
															}


															String resultTicketInfo = String.format("\n%s : %s\n\n%s : %s\n\n%s : %s",
																	getString(R.string.kSTRING_DATE), concertDay,
																	getString(R.string.kSTRING_CONCERT_NAME), concertInfo.name,
																	getString(R.string.kSTRING_STADIUM_SEAT_SHORT), sSeat

															);


															showAlertView(getString(R.string.kSTRING_TICKET_MAININFO), resultTicketInfo, this);

														}
													}


												} else {//2. 좌석은 나오지만 응원봉에서 보유한 값과 다를 경우

													Logger.d("MainActivity", "dControlInfo : " + Arrays.toString(sControlInfo));
													Logger.d("MainActivity", "sControlInfo : " + Arrays.toString(sControlInfo2));

													Logger.d("MainActivity", "좌석정보의 컨트롤 데이터 불일치! , 서버업데이트 했거나 아니면 RF로 밀어 넣거나");

													//에러 팝업을 통해서 재등록을 하게끔 하자

													if (fromMenu == true){
														openPlaceActivity("");
													} else {
														showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_TICKET_INPUT_H503), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																openPlaceActivity("");

															}
														}, getString(R.string.kSTRING_ALERT_NO), null);
													}
												}
											}
										} catch (ArrayIndexOutOfBoundsException e) {
											// An out-of-range index while reading seat data leads
											// to ticket entry. Any other exception only asks to
											// rerun the app.
											e.printStackTrace();
											if (fromMenu == true){
												openPlaceActivity("");
											} else {
												showConfirmView(getString(R.string.kSTRING_COMMON_ERROR), getString(R.string.kSTRING_COMMON_TICKET_INPUT_E504), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														openPlaceActivity("");
													}
												}, getString(R.string.kSTRING_ALERT_NO), null);
											}
											return; //에러 팝업
										} catch (Exception e) {

											e.printStackTrace();
											showAlertView(getString(R.string.kSTRING_COMMON_ERROR), getString(R.string.kSTRING_ALERT_ERROR_RE_RUN_APP_E505), this);
											return; //에러 팝업.
										}

									}
								}

							} catch (Exception e) {
								e.printStackTrace();
								showAlertView(getString(R.string.kSTRING_COMMON_ERROR), getString(R.string.kSTRING_ALERT_ERROR_DATA_PARSING_E506), this);

								return; //에러 팝업.
							}

						}


					} else {

						// The concert numbers differ, so the last listed date decides whether a
						// new ticket can still be entered.
						LocalDate concertDate = LocalDate.parse(mArraylistConcertDate.get(mArraylistConcertDate.size() - 1), DateTimeFormatter.ofPattern("yyyy.MM.dd"));
						if (concertDate.compareTo(LocalDate.now()) < 0) {

							if (fromMenu == true){
								showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_NO_NEED_TICKET_H102), this);

							} else {
								Logger.d("MainActivity", "콘서트 마지막 날짜가 오늘보다 이전 이므로 아무것도 하지 않음");
							}

						} else if (fromMenu == true){
							//항목을 통해서 온 경우는 바로 매뉴로 이동하자
							openPlaceActivity("");
						} else {
							showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_COMMON_TICKET_INPUT_H507), MainActivity.this, getResources().getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									openPlaceActivity("");
								}
							}, getString(R.string.kSTRING_ALERT_NO), null);
						}
					}
				} else {
					// No zones means this concert needs no ticket; the message is shown only from
					// the menu.
					if (fromMenu == true){
						showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_NO_NEED_TICKET_H101), this);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_CONCERTINFO_FAILED_H501) + "(4)", this);
				return;
			}
		}
	}

}
