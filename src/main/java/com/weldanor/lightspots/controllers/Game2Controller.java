/*
 * Runs a light-sequence memory game: each level builds a random sequence of button indices 0..3,
 * flashes it one step per turn through the presenter, then checks the player's presses against it.
 * Work spans three threads. A one-thread scheduled executor starts each level and times the turns.
 * The second and later turns of a level are re-posted to a HandlerThread worker. Every UI change
 * goes as a reusable Runnable to the presenter's Handler. The fields are volatile because these
 * threads and the caller of onGameBtnPressed all share them. startGame must come before presses
 * count, and stopGame or onDestroy ends the worker and the executor.
 */
package com.weldanor.lightspots.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.weldanor.lightspots.interfaces.IGame2Controller;
import com.weldanor.lightspots.interfaces.IGame2Presenter;
import com.weldanor.lightspots.interfaces.IGame2SoundController;
import com.weldanor.lightspots.utils.AppLog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds the state of one game; mode and complexity are read during play, by initLevel,
 * onGameBtnPressed and the win check.
 */
public class Game2Controller implements IGame2Controller
{
	private final String TAG = "Game2Controller";

	/**
	 * Number of buttons and of distinct sequence digits; calculateFlashIndex draws from
	 * 0..LIGHTS_AMOUNT-1 and generateBtnsColors fills exactly this many colors.
	 */
	private final int LIGHTS_AMOUNT = 4;
	/**
	 * Levels to clear for a win at complexity 0, 1 and 2; level n shows n-1+TURNS_MIN flashes, so
	 * complexity 2 ends on a 9-flash level.
	 */
	private final int LEVELS_AMOUNT_OF_COMPLEXITY_0 = 4;
	private final int LEVELS_AMOUNT_OF_COMPLEXITY_1 = 5;
	private final int LEVELS_AMOUNT_OF_COMPLEXITY_2 = 7;
	/**
	 * Delay between flashes, and before the first level starts.
	 */
	private final int LEVEL_TURN_DURATION_MS = 1000;
	/**
	 * Sequence length of level 1.
	 */
	private final int TURNS_MIN = 3;
	/**
	 * Pause after the last correct press before the board resets, and again before the next level
	 * starts.
	 */
	private final int LEVELS_PAUSE_MS = 1000;
	
	
	private volatile int mode = 0;
	private volatile int complexity = 0;
	private volatile int levelsAmount = LEVELS_AMOUNT_OF_COMPLEXITY_0;
	private volatile int level = 0;
	private volatile int missed = 0;
	private volatile int right = 0;
	private volatile int wrong = 0;
	
	/**
	 * Counts flashes generated in phase 0 and correct presses in phase 1; each phase ends when it
	 * reaches turnsAmount.
	 */
	private volatile int turn = 0;
	private volatile int phase = 0;//0 - generate, 1 - replay
	private volatile int colorIndex = 0;
	private volatile int turnsAmount = TURNS_MIN;
	private volatile int turnDurationMs = 0;
	private volatile float levelScaler = 1f;
	
	private volatile int flashIndex = -1;//light index of the current flash
	private volatile int pressedBtnIndex = -1;
	private volatile boolean notPressed = true;
	
	private volatile ArrayList<Integer> alLights = new ArrayList<Integer>();//btn indices 0..3 of the generated sequence
	private volatile int[] btnsColor = {1,2,3,4};//one of the colors 0..3 per btn
	/**
	 * Filled by generateBtnsColors, so it has entries only once a mode 2 level has started.
	 */
	private volatile HashMap<Integer, Integer> colorBtnToPrimaryBtnIndecesMap = new HashMap<Integer, Integer>();//pressed btn index -> primary btn index
	
	
	private volatile IGame2Presenter gamePresenter = null;
	private volatile Handler presenterHandler = null;
	
	private volatile HandlerThread workerThread;
	private volatile Handler workerHandler;
	private volatile ScheduledThreadPoolExecutor delayedTaskExecutor;
	
	private volatile IGame2SoundController soundController = null;
	
	private volatile SecureRandom secureRandom;
	private volatile SecureRandom secureRandomColor;
	
	private volatile Context context;
	
	

	//Runnable versions of methods
	private Runnable runnableUpdateInfo = new Runnable()
	{
		public void run()
		{
			gamePresenter.updateInfo(level, right, wrong, missed);
		}
	};
	
	private Runnable runnableOnGameOver = new Runnable()
	{
		public void run()
		{
			gamePresenter.onGameOver();
		}
	};
	
	private Runnable runnableDoTurn = new Runnable()
	{
		@Override
		public void run()
		{
			AppLog.v(TAG, "worker submit");
			doTurn();
		}
	};
	
	private Runnable runnableDoTurnSafe = new Runnable()
	{
		@Override
		public void run()
		{
			// A turn that fires after stopGame has cleared workerThread, or after the thread has
			// ended, is dropped rather than posted.
			if (workerHandler != null && workerThread != null && workerThread.isAlive())
			{
				// Hops from the executor thread to the worker thread, so every turn after the
				// first of a level runs there.
				workerHandler.post(runnableDoTurn);
			}
		}
	};
	
	private Runnable runnableFlashLightsColored = new Runnable()
	{
		public void run()
		{
			// Reads flashIndex when it runs on the presenter thread, not when it was posted.
			gamePresenter.flashLightColored(flashIndex, colorIndex);
			
			if (soundController != null)
				soundController.playLightFlash();
		}
	};
	
	/**
	 * Carries its own light index, so a press can flash the pressed button's light without
	 * touching flashIndex, which doTurn sets.
	 */
	private class RunnableFlashLightsColored2 implements Runnable
	{
		int lightIndex = -1;
		
		public void setLightIndex(int lightIndexArg)
		{
			lightIndex = lightIndexArg;
		}
		
		public void run()
		{
			gamePresenter.flashLightColored(lightIndex, colorIndex);
			
			if (soundController != null)
				soundController.playLightFlash();
		}
	}
	private RunnableFlashLightsColored2 runnableFlashLightsColored2 = new RunnableFlashLightsColored2();
	
	private Runnable runnableResetLights = new Runnable()
	{
		public void run()
		{
			gamePresenter.resetLights();
			gamePresenter.setBtnsPressedState(false, false);
		}
	};
	
	private Runnable runnableSetBtnsTurnColors = new Runnable()
	{
		public void run()
		{
			gamePresenter.setBtnsTurnColors(btnsColor);
		}
	};
	
	private Runnable runnableSetBtnsPressedState = new Runnable()
	{
		public void run()
		{
			gamePresenter.setBtnsPressedState(true, true);
		}
	};
	
	private Runnable runnableInitLevel = new Runnable()
	{
		public void run()
		{
			// Runs on the executor after the level pause; the increment must come before
			// initLevel, which sizes the sequence from the level number.
			level++;
			initLevel(level);
		}
	};
	
	private Runnable runnableSetBtnsPressedStateResetLights = new Runnable()
	{
		public void run()
		{
			gamePresenter.setBtnsPressedState(true, true);
			gamePresenter.resetLights();
		}
	};
	
	/**
	 * Second stage of the level transition, scheduled LEVELS_PAUSE_MS after the last correct
	 * press: it restores buttons and lights, then waits another LEVELS_PAUSE_MS before
	 * runnableInitLevel, so about 2000 ms separate that press from the next level's first flash.
	 */
	private Runnable runnableLevelCompleted = new Runnable()
	{
		@Override
		public void run()
		{
			presenterHandler.post(runnableSetBtnsPressedStateResetLights);
			
			// Pending tasks are cancelled with shutdownNow, and a shut-down executor, including
			// one stopped by stopClockGenerator, is replaced so the schedule call below is
			// accepted.
			if (delayedTaskExecutor != null)
			{
				if (delayedTaskExecutor.getQueue().size() > 0)
				{
					delayedTaskExecutor.shutdownNow();
				}
				if (delayedTaskExecutor.isTerminated() || delayedTaskExecutor.isTerminating())
				{
					delayedTaskExecutor = new ScheduledThreadPoolExecutor(1);
				}
			}
			else
			{
				delayedTaskExecutor = new ScheduledThreadPoolExecutor(1);
			}
			delayedTaskExecutor.schedule(runnableInitLevel, LEVELS_PAUSE_MS, TimeUnit.MILLISECONDS);
		}
	};
	
	private Runnable runnableGameWin = new Runnable()
	{
		public void run()
		{
			gamePresenter.setBtnsPressedState(false, true);
			gamePresenter.onLevelComplete();
			gamePresenter.onGameWin();
		}
	};
	
	private Runnable runnableOnGameLose = new Runnable()
	{
		@Override
		public void run()
		{
			gamePresenter.onGameLose();
		}
	};
	
	private Runnable runnableInitLevel1 = new Runnable()
	{
		public void run()
		{
			initLevel(1);//start from the first level
		}
	};
	
	/**
	 * Shows the zeroed counters and readies the board one turn length before the first level
	 * begins.
	 */
	private Runnable runnableStart = new Runnable()
	{
		public void run()
		{
			gamePresenter.updateInfo(level, right, wrong, missed);
			gamePresenter.setBtnsPressedState(true, true);
			gamePresenter.resetLights();
		}
	};
	//Runnable versions of methods
	
	
	
	



	public Game2Controller(Context context, IGame2Presenter presenter, Handler handler)
	{
		AppLog.v(TAG, "construct Game2Controller");
		
		gamePresenter = presenter;
		presenterHandler = handler;
		this.context = context;
		
		
		// The field is still null here, so each controller creates its own sound controller on the
		// application context.
		if (soundController == null)
			soundController = new Game2SoundController(this.context.getApplicationContext());
	}
	
	
	/**
	 * An unlisted complexity leaves levelsAmount at its previous value; it is compared with level
	 * on the last press of each level, so it decides when the game is won.
	 */
	public void setComplexity(int complexityArg)
	{
		AppLog.v(TAG, "set complexity to " + complexityArg);
		complexity = complexityArg;
		
		
		switch (complexity)
		{
		case 0:
			levelsAmount = LEVELS_AMOUNT_OF_COMPLEXITY_0;
			break;
			
		case 1:
			levelsAmount = LEVELS_AMOUNT_OF_COMPLEXITY_1;
			break;
			
		case 2:
			levelsAmount = LEVELS_AMOUNT_OF_COMPLEXITY_2;
			break;
	
		}
	}
	
	/**
	 * Mode is read by initLevel and onGameBtnPressed: 2 shuffles button colors and remaps presses,
	 * 3 and 4 expect the sequence in reverse, and other values play it in order.
	 */
	public void setMode(int modeArg)
	{
		mode = modeArg;
		
		
		switch (mode)
		{
		
		}
	}
	
	
	
	public void startGame()
	{
		AppLog.v(TAG, "startGame");
		
		notPressed = true;
		
		//init the secure random generators
		secureRandom = new SecureRandom();
		
		// The last three digits of the clock in ms seed the two generators: for a time ending in
		// 827, secureRandom gets 7 and secureRandomColor gets 2.
		String str = String.valueOf(System.currentTimeMillis());
		str = str.substring(str.length()-3);
		int srand = Integer.valueOf(str.substring(2));
		secureRandom.setSeed(srand);
		
		secureRandomColor = new SecureRandom();
		srand = Integer.valueOf(str.substring(1, 2));
		secureRandomColor.setSeed(srand);
		
		
		if (soundController != null)
			soundController.playBackground();
		
		
		// A live worker thread from an earlier game is reused, with only its Handler created if
		// missing; stopGame nulls workerThread, so after a stop the else branch builds a new
		// thread. The handlers' handleMessage only logs, since all work reaches the worker as
		// posted Runnables.
		if (workerThread != null && workerThread.isAlive() && !workerThread.isInterrupted())
		{
			if (workerHandler == null)
			{
				workerHandler = new Handler(workerThread.getLooper()) {
					  @Override 
					  public void handleMessage(Message msg) {
					    // processing of the message
					    AppLog.v(TAG, "handleMessage " + msg.what + " in " + Thread.currentThread());
					  }
					};
			}
		}
		else
		{
			//start worker thread
			workerThread = new HandlerThread("WorkerThread");
			workerThread.setPriority(Thread.MAX_PRIORITY);
			workerThread.start();
			workerHandler = new Handler(workerThread.getLooper()) {
			  @Override 
			  public void handleMessage(Message msg) {
			    // processing of the message
				  AppLog.v(TAG, "handleMessage " + msg.what + " in " + Thread.currentThread());
			  }
			};
		}
		
		// Game state is reset on the worker thread, then the executor starts level 1 one turn
		// length later.
		workerHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				AppLog.v(TAG, "worker submit");
				
				//init game logic
				init();
				
				if (presenterHandler != null)
					presenterHandler.post(runnableStart);
				
				
				// Pending tasks of an earlier executor are cancelled before it is replaced.
				if (delayedTaskExecutor != null)
				{
					if (delayedTaskExecutor.getQueue().size() > 0)
						delayedTaskExecutor.shutdownNow();
				}
				delayedTaskExecutor = new ScheduledThreadPoolExecutor(1);
				delayedTaskExecutor.schedule(runnableInitLevel1, LEVEL_TURN_DURATION_MS, TimeUnit.MILLISECONDS);
			}
		});
	}
	
	/**
	 * Cancels scheduled turns and level steps, silences sound and ends the worker looper.
	 */
	public void stopGame()
	{
		AppLog.v(TAG, "stopGame");
		
		stopClockGenerator();//stop everything
		
		if (soundController != null)
			soundController.stopAll();
		
		if (workerHandler != null)
		{
			if (workerHandler.getLooper() != null)
			{
				AppLog.v(TAG, "quit looper");
				// Quitting the looper ends the worker thread, which may still be alive for a
				// moment. Dropping it makes the next startGame create a new one.
				workerHandler.getLooper().quit();
				workerThread = null;
			}
		}
	}
	
	/**
	 * After stopGame, releases the sound controller and drops the handler and executor references;
	 * the presenter reference itself is kept.
	 */
	@Override
	public void onDestroy()
	{
		AppLog.v(TAG, "onDestroy");
		stopGame();//stop everything
		
		if (soundController != null)
			soundController.onDestroy();
		
		presenterHandler = null;
		
		workerThread = null;
		workerHandler = null;
		delayedTaskExecutor = null;
		
		soundController = null;
	}
	
	
	public IGame2SoundController getSoundController()
	{
		return soundController;
	}
	
	
	/**
	 * Presses outside the replay phase are ignored; in phase 1 each press is checked against the
	 * sequence position given by turn.
	 */
	public void onGameBtnPressed(int index, long timeStamp)
	{
		AppLog.v(TAG, "onGameBtnPressed, index=" + index + ", when=" + timeStamp);
		
		if (phase == 1)//replay phase only
		{
			if (soundController != null)
			{
				AppLog.v(TAG, "soundController!=null");
				soundController.playBtnPressed();
			}
			
			
			boolean isAnswerCorrect = false;
			int pressedIndex = 0;

			pressedIndex = index;
			// In mode 2 the pressed button is translated through the color map to the primary
			// button whose index appears in alLights.
			if (mode == 2)
			{
				pressedIndex = colorBtnToPrimaryBtnIndecesMap.get(index);
			}
			
			// Once turn reaches the sequence length, further presses are ignored until initLevel
			// starts a new sequence.
			if (turn < alLights.size())
			{
				int btnIndex = 0;
				// Modes 3 and 4 expect the sequence backwards: with turnsAmount 3 and alLights
				// [2,0,3], the first press (turn 0) reads position 2 and must be 3.
				if (mode == 3 || mode == 4)
				{
					AppLog.v(TAG, "mode = " + mode + ", turn = " + turn + ", turnsAmount = " + turnsAmount);
					btnIndex = alLights.get(turnsAmount - turn - 1);
				}
				else
				{
					btnIndex = alLights.get(turn);
				}
				if (btnIndex == pressedIndex)
				{
					//correct
					isAnswerCorrect = true;
					right++;
				}
				else
				{
					//wrong
					isAnswerCorrect = false;
				}

				
				
				// A single wrong press ends the game: the lose callback is posted before
				// finishGame posts onGameOver, and the handler runs them in that order.
				if (!isAnswerCorrect)
				{
					//wrong answer!
					AppLog.v(TAG, "wrong btn");
					
					
					if (soundController != null)
						soundController.playFailure();
					

					presenterHandler.post(runnableOnGameLose);
					finishGame();
				}
				else
				{
					//correct answer!
					int lightIndex = getLightIndexFromBtnIndex(pressedIndex);
					AppLog.v(TAG, "flashing light: " + flashIndex);

					if (presenterHandler != null)
					{
						runnableFlashLightsColored2.setLightIndex(lightIndex);
						presenterHandler.post(runnableFlashLightsColored2);
					}

					turn++;

					
					
					// turn equals turnsAmount after the last correct press; level equal to
					// levelsAmount marks the final level, e.g. level 4 with 6 presses at
					// complexity 0.
					if (turn == turnsAmount)
					{
						if (level == levelsAmount)
						{
							//gameover, win!
							gamePresenter.updateInfo(level, right, wrong, missed);
							
							
							if (soundController != null)
								soundController.playGameFinished();
							
							presenterHandler.post(runnableGameWin);
							finishGame();
						}
						else
						{
							//level completed
							gamePresenter.updateInfo(level, right, wrong, missed);
							
							
							if (soundController != null)
								soundController.playLevelCompleted();
							
							
							// Same executor reuse rule as in runnableLevelCompleted; the
							// transition then runs in two timed stages.
							if (delayedTaskExecutor != null)
							{
								if (delayedTaskExecutor.getQueue().size() > 0)
								{
									delayedTaskExecutor.shutdownNow();
								}
								if (delayedTaskExecutor.isTerminated() || delayedTaskExecutor.isTerminating())
								{
									delayedTaskExecutor = new ScheduledThreadPoolExecutor(1);
								}
							}
							else
							{
								delayedTaskExecutor = new ScheduledThreadPoolExecutor(1);
							}
							delayedTaskExecutor.schedule(runnableLevelCompleted, LEVELS_PAUSE_MS, TimeUnit.MILLISECONDS);
						}
					}
					else
					{
						// Mid-sequence presses only refresh the score display.
						if (presenterHandler != null)
							presenterHandler.post(runnableUpdateInfo);
					}
				}
			}
		}		
	}
	
	
	/**
	 * Resets counters and per-level state on the worker thread before the first level; level is
	 * set to 1 here, and initLevel(1) does not change it.
	 */
	private void init()
	{
		//reset game state:
		level = 1;
		missed = 0;
		right = 0;
		wrong = 0;

		//reset the initial state of level:
		turn = 0;
		colorIndex = 0;
		turnsAmount = TURNS_MIN;
		turnDurationMs = LEVEL_TURN_DURATION_MS;

		//reset lights state:
		flashIndex = -1;
		pressedBtnIndex = -1;
		
		phase = 0;
	}

	/**
	 * Clears the sequence and sets its length to levelInc-1+TURNS_MIN (level 1 gives 3 flashes,
	 * level 5 gives 7). It re-enables buttons and, in mode 2, reshuffles button colors before the
	 * first flash. It runs on the executor thread, and its doTurn call shows the first flash at
	 * once.
	 */
	private void initLevel(int levelInc)
	{
		AppLog.v(TAG, "init level " + levelInc);
		
		alLights.clear();
		
		turn = 0;
		colorIndex = 0;
		turnsAmount = levelInc-1 + TURNS_MIN;
		
		
		if (presenterHandler != null)
		{
			presenterHandler.post(runnableUpdateInfo);
		}
		phase = 0;
		
		//presenter is waiting for allow buttons
		if (presenterHandler != null)
			presenterHandler.post(runnableSetBtnsPressedState);
		
		if (mode == 2)
		{
			generateBtnsColors();
			if (presenterHandler != null)
			{
				presenterHandler.post(runnableSetBtnsTurnColors);
			}
		}
		
		doTurn();
	}
	
	/**
	 * Draws a random permutation of colors 0..3 by rejection: each slot redraws until its color
	 * differs from the earlier slots, so the last loop waits for the one remaining color.
	 */
	private void generateBtnsColors()
	{
		AppLog.v(TAG, "generateBtnsColors");
		
		btnsColor[0] = getRandomColor(LIGHTS_AMOUNT);
		int i;
		for(i=getRandomColor(LIGHTS_AMOUNT);i == btnsColor[0];i=getRandomColor(LIGHTS_AMOUNT))
		{
		}
		btnsColor[1] = i;
		for(i=getRandomColor(LIGHTS_AMOUNT);i == btnsColor[0] || i == btnsColor[1];i=getRandomColor(LIGHTS_AMOUNT))
		{
		}
		btnsColor[2] = i;
		for(i=getRandomColor(LIGHTS_AMOUNT);i == btnsColor[0] || i == btnsColor[1] || i == btnsColor[2];i=getRandomColor(LIGHTS_AMOUNT))
		{
		}
		btnsColor[3] = i;
		
		
		// Maps button 3-r to button 3-btnsColor[r]; for btnsColor {2,0,3,1} this gives 3->1, 2->3,
		// 1->0 and 0->2.
		colorBtnToPrimaryBtnIndecesMap.clear();
		int key = -1;
		int value = -1;
		for (int r=0;r<LIGHTS_AMOUNT;r++)
		{			
			switch (r)
			{
			case 0: key = LIGHTS_AMOUNT - 1; break;
			case 1: key = LIGHTS_AMOUNT - 2; break;
			case 2: key = LIGHTS_AMOUNT - 3; break;
			case 3: key = LIGHTS_AMOUNT - 4; break;
			default:
				break;
			}
			
			switch (btnsColor[r])
			{
			case 0: value = LIGHTS_AMOUNT - 1; break;
			case 1: value = LIGHTS_AMOUNT - 2; break;
			case 2: value = LIGHTS_AMOUNT - 3; break;
			case 3: value = LIGHTS_AMOUNT - 4; break;
			default:
				break;
			}
			
			AppLog.v(TAG, "add map from btn " + key + " to color " + btnsColor[r] + " of btn " + value);
			colorBtnToPrimaryBtnIndecesMap.put(key, value);
		}
	}
	
	/**
	 * Switches to checking input; turn is reset so it now counts correct presses from the start of
	 * the sequence.
	 */
	private void runReplayPhase()
	{
		AppLog.v(TAG, "runReplayPhase");
		
		phase = 1;
		
		turn = 0;
		if (presenterHandler != null)
			presenterHandler.post(runnableResetLights);
	}
	
	/**
	 * Each call adds one flash and schedules the next call turnDurationMs later through
	 * runnableDoTurnSafe, and the call made once turn equals turnsAmount switches to replay. Level
	 * 1 thus flashes at 0, 1000 and 2000 ms and opens input at 3000 ms.
	 */
	private void doTurn()
	{
		AppLog.v(TAG, "doTurn");
		
		if (turn == turnsAmount)
		{
			//now run the replay phase
			runReplayPhase();
		}
		else
		{
			//calculate the btn index of the next light
			int index = calculateFlashIndex(LIGHTS_AMOUNT-1);
			alLights.add(index);
			
			flashIndex = getLightIndexFromBtnIndex(index);
			AppLog.v(TAG, "calculated to add: " + index);
			if (presenterHandler != null)
				presenterHandler.post(runnableFlashLightsColored);
			
			turn++;
			// Same executor reuse rule as in runnableLevelCompleted.
			if (delayedTaskExecutor != null)
			{
				if (delayedTaskExecutor.getQueue().size() > 0)
				{
					delayedTaskExecutor.shutdownNow();
				}
				if (delayedTaskExecutor.isTerminated() || delayedTaskExecutor.isTerminating())
				{
					delayedTaskExecutor = new ScheduledThreadPoolExecutor(1);
				}
			}
			else
			{
				delayedTaskExecutor = new ScheduledThreadPoolExecutor(1);
			}
			delayedTaskExecutor.schedule(runnableDoTurnSafe, turnDurationMs, TimeUnit.MILLISECONDS);
		}
	}
	
	private int getLightIndexFromBtnIndex(int btnIndex)
	{
		// A button index outside 0..3 falls back to light 4.
		int flashIndex = 4;
		switch (btnIndex)
		{
		//btn index -> light index: 0 -> 4, 1 -> 6, 2 -> 2, 3 -> 8
		case 0: flashIndex = 4; break;
		case 1: flashIndex = 6; break;
		case 2: flashIndex = 2; break;
		case 3: flashIndex = 8; break;
		}
		
		return flashIndex;
	}

	/**
	 * Redraws the candidate until the sequence string with it appended has no immediate repeat and
	 * no two-digit alternation such as 0101; the sixteen patterns cover every doubled digit and
	 * every ordered pair of distinct digits. For [0,1,0], candidate 1 gives 0101 and is redrawn,
	 * while 2 gives 0102 and is kept. The stored prefix already passes, so at most two of the four
	 * digits are rejected.
	 */
	private int calculateFlashIndex(int maxIndex)
	{
		int flashIndex = this.flashIndex;
		
		int random = getRandom(maxIndex+1);
		String s = "";
		for (int i = 0; i<alLights.size(); i++)
		{
			s += String.valueOf(alLights.get(i));
		}
		s += String.valueOf(random);
		
		
		//exclude the repeat pattern algorithm:
		while (s.contains("00") || s.contains("11") || s.contains("22") || s.contains("33") ||
				s.contains("0101") || s.contains("1010") || s.contains("1313") || s.contains("3131") ||
				s.contains("3232") || s.contains("2323") || s.contains("2020") || s.contains("0202") ||
				s.contains("0303") || s.contains("3030") || s.contains("1212") || s.contains("2121"))
		{
			random = getRandom(maxIndex+1);
			s = "";
			for (int i = 0; i<alLights.size(); i++)
			{
				s += String.valueOf(alLights.get(i));
			}
			s += String.valueOf(random);
		}
		
		AppLog.v(TAG, "curr=" + s);
		
		
		flashIndex = random;
		AppLog.v(TAG, "calculateFlashIndex, result=" + flashIndex);
		
		return flashIndex;
	}
	
	/**
	 * Sequence digits come from secureRandom and button colors from secureRandomColor, so both
	 * need startGame to have created them.
	 */
	private int getRandom(int rangePar)//0..n-1
	{
		return secureRandom.nextInt(rangePar);
	}
	
	private int getRandomColor(int rangePar)//0..n-1
	{
		return secureRandomColor.nextInt(rangePar);
	}
	
	
	
	

	/**
	 * Posts onGameOver behind any win or lose callback already queued, then stops timers, sound
	 * and the worker.
	 */
	private void finishGame()
	{
		AppLog.v(TAG, "finishGame");
		presenterHandler.post(runnableOnGameOver);

		stopGame();//stop everything
	}

	/**
	 * Cancels every pending turn and level step; the reuse checks elsewhere replace this executor
	 * on the next schedule.
	 */
	private void stopClockGenerator()
	{
		AppLog.v(TAG, "stopClockGenerator");
		// An idle executor is shut down too, so its thread ends with the game.
		if (delayedTaskExecutor != null)
		{
			delayedTaskExecutor.shutdownNow();
		}
	}
}
